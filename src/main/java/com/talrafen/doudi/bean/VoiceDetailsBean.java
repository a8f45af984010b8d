/*
 * Carries a single video URL string, read-only from code.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class VoiceDetailsBean implements Serializable {

    private String url_video;

    public String getUrl_video() {
        return url_video;
    }
}
