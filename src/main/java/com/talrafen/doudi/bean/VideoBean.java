/*
 * One video entry: names, description, cover and video URLs and a uuid, the voice used with it,
 * and a type name with a button color. The voice part covers its descriptive fields, id, qingxu
 * name, words_up, and pitch, speech rate and volume strings. All fields are read-only through
 * getters.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {

    /**
     * A color kept as a string; its format is not checked here, so any parsing must handle bad
     * input.
     */
    private String btn_peiyin_type_color;
    private String desc_dubber;
    /**
     * Spelled id_peiyinyuan, unlike id_peiyin_yuan in ExpBean and LogBean, so copying between
     * these types means mapping this name by hand.
     */
    private String id_peiyinyuan;
    private String img_dubber;
    private String name_dubber;
    private String peiyin_type_name;
    private String pitch_rate;
    private String qingxu_name;
    private String speech_rate;
    private String url_cover;
    private String url_video;
    private String uuid;
    private String video_desc;
    private String video_name;
    private String volume;
    private int words_up;

    public String getBtn_peiyin_type_color() {
        return btn_peiyin_type_color;
    }

    public String getDesc_dubber() {
        return desc_dubber;
    }

    public String getId_peiyinyuan() {
        return id_peiyinyuan;
    }

    public String getImg_dubber() {
        return img_dubber;
    }

    public String getName_dubber() {
        return name_dubber;
    }

    public String getPeiyin_type_name() {
        return peiyin_type_name;
    }

    public String getPitch_rate() {
        return pitch_rate;
    }

    public String getQingxu_name() {
        return qingxu_name;
    }

    public String getSpeech_rate() {
        return speech_rate;
    }

    public String getUrl_cover() {
        return url_cover;
    }

    public String getUrl_video() {
        return url_video;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVideo_desc() {
        return video_desc;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getVolume() {
        return volume;
    }

    public int getWords_up() {
        return words_up;
    }
}
