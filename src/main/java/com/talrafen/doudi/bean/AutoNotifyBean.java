/*
 * Serializable holder of the pay_content and user_phone strings, exposed through getters only.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class AutoNotifyBean implements Serializable {

    private String pay_content;
    private String user_phone;

    public String getPay_content() {
        return pay_content;
    }

    public String getUser_phone() {
        return user_phone;
    }
}
