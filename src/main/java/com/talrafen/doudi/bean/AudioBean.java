/*
 * Serializable holder of two strings, an audio format and a showName, each with a getter and
 * setter and null until set.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class AudioBean implements Serializable {

    private String format;
    private String showName;

    public String getFormat() {
        return format;
    }

    public String getShowName() {
        return showName;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
