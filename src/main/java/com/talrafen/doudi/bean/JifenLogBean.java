/*
 * One log row with a creation time and two description strings, all kept as strings and read
 * through getters; no time parsing is done here.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class JifenLogBean implements Serializable {

    private String create_time;
    private String jifen_desc;
    private String type_trans_desc;

    public String getCreate_time() {
        return create_time;
    }

    public String getJifen_desc() {
        return jifen_desc;
    }

    public String getType_trans_desc() {
        return type_trans_desc;
    }
}
