/*
 * Serializable holder for a cover URL and a video URL whose getters return "" instead of null or
 * empty values, so callers need no null check.
 */
package com.talrafen.doudi.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class VideoSucBean implements Serializable {

    private String url_cover;
    private String url_video;

    public String getUrl_cover() {
        return TextUtils.isEmpty(url_cover) ? "" : url_cover;
    }

    public void setUrl_cover(String url_cover) {
        this.url_cover = url_cover;
    }

    public String getUrl_video() {
        return TextUtils.isEmpty(url_video) ? "" : url_video;
    }

    public void setUrl_video(String url_video) {
        this.url_video = url_video;
    }

}
