/*
 * One qingxu entry: a name, description and picture, listen URLs, a uuid, and pitch, speech rate
 * and volume as strings, all read-only through getters. TanVoiceBean holds a list of these, so one
 * voice can carry several such entries, each with its own settings.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class QingXuBean implements Serializable {

    private String dubber_listen;
    private String pitch_rate;
    private String qingxu_desc;
    private String qingxu_name;
    private String qingxu_pic;
    private String speech_rate;
    private String url_listen;
    private String uuid;
    private String volume;

    public String getDubber_listen() {
        return dubber_listen;
    }

    public String getPitch_rate() {
        return pitch_rate;
    }

    public String getQingxu_desc() {
        return qingxu_desc;
    }

    public String getQingxu_name() {
        return qingxu_name;
    }

    public String getQingxu_pic() {
        return qingxu_pic;
    }

    public String getSpeech_rate() {
        return speech_rate;
    }

    public String getUrl_listen() {
        return url_listen;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVolume() {
        return volume;
    }
}
