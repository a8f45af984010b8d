/*
 * Describes one voice with its descriptive strings, uuid and words_up, and its own pitch, speech
 * rate and volume. It also carries a list of QingXuBean entries, each with its own settings. All
 * fields are read-only through getters, and the list is used as given, so it may be null.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.List;

public class TanVoiceBean implements Serializable {

    private String desc_dubber;
    private String img_dubber;
    private String name_dubber;
    private String pitch_rate;
    private List<QingXuBean> qignxu_shiting_list;
    private String speech_rate;
    private String uuid;
    private String volume;
    private int words_up;

    public String getDesc_dubber() {
        return desc_dubber;
    }

    public String getImg_dubber() {
        return img_dubber;
    }

    public String getName_dubber() {
        return name_dubber;
    }

    public String getPitch_rate() {
        return pitch_rate;
    }

    public List<QingXuBean> getQignxu_shiting_list() {
        return qignxu_shiting_list;
    }

    public String getSpeech_rate() {
        return speech_rate;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVolume() {
        return volume;
    }

    public int getWords_up() {
        return words_up;
    }
}
