/*
 * Holds is_member and member_type ints and a time_to string, all read-only; time_to is kept as
 * text and not parsed here.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class VipBean implements Serializable {

    private int is_member;
    private String time_to;
    private int member_type;

    public int getIs_member() {
        return is_member;
    }

    public String getTime_to() {
        return time_to;
    }

    public int getMember_type() {
        return member_type;
    }
}
