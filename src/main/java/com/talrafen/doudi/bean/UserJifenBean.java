/*
 * Holds two int counts, jifen and zishu, read-only; both are zero until filled.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class UserJifenBean implements Serializable {

    private int jifen;
    private int zishu;

    public int getJifen() {
        return jifen;
    }

    public int getZishu() {
        return zishu;
    }
}
