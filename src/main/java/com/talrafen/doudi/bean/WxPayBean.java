/*
 * Gathers amount, item, orderid and userid strings through setters. There are no getters, so the
 * values leave this object only through serialization or reflection.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class WxPayBean implements Serializable {

    private String amount;
    private String item;
    private String orderid;
    private String userid;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
