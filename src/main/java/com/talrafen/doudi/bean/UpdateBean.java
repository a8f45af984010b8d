/*
 * Holds a download URL and a message string, both read-only from code and null until filled.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {

    private String download_url;
    private String msg;

    public String getDownload_url() {
        return download_url;
    }

    public String getMsg() {
        return msg;
    }
}
