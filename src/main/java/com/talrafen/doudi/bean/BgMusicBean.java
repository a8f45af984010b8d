/*
 * Serializable read-only record of a background music entry with bgm_from, bgm_path, bgm_time,
 * bgm_title and uuid; bgm_time is a string too, so any numeric use must parse it.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class BgMusicBean implements Serializable {

    private String bgm_from;
    private String bgm_path;
    private String bgm_time;
    private String bgm_title;
    private String uuid;

    public String getBgm_from() {
        return bgm_from;
    }

    public String getBgm_path() {
        return bgm_path;
    }

    public String getBgm_time() {
        return bgm_time;
    }

    public String getBgm_title() {
        return bgm_title;
    }

    public String getUuid() {
        return uuid;
    }
}
