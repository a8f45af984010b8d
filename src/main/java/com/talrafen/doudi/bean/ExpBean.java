/*
 * Carries one entry's descriptive strings, image and listen URLs, and its pitch, speech rate and
 * volume settings, all read-only through getters. Pitch, speech rate and volume are held as
 * strings, not numbers, so any caller doing arithmetic must parse them first.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class ExpBean implements Serializable {

    private String desc_dubber;
    private String dubber_listen;
    private String id_peiyin_yuan;
    private String img_dubber;
    /**
     * An int flag, not a boolean; nothing in this class limits it to particular values.
     */
    private int is_shoucang;
    private String name_dubber;
    private String pitch_rate;
    private String speech_rate;
    private String url_listen;
    private String volume;
    private int words_up;

    public String getDesc_dubber() {
        return desc_dubber;
    }

    public String getDubber_listen() {
        return dubber_listen;
    }

    public String getId_peiyin_yuan() {
        return id_peiyin_yuan;
    }

    public String getImg_dubber() {
        return img_dubber;
    }

    public int getIs_shoucang() {
        return is_shoucang;
    }

    public String getName_dubber() {
        return name_dubber;
    }

    public String getPitch_rate() {
        return pitch_rate;
    }

    public String getSpeech_rate() {
        return speech_rate;
    }

    public String getUrl_listen() {
        return url_listen;
    }

    public String getVolume() {
        return volume;
    }

    public int getWords_up() {
        return words_up;
    }
}
