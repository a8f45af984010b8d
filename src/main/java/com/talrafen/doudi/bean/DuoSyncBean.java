/*
 * Serializable record filled through setters: a speaker id, image path, name, role, qingxu_name,
 * the py_text, and pitch_rate, speech_rate and volume as strings. Only py_text has a getter, so
 * the other private fields can be read back only through serialization or reflection.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class DuoSyncBean implements Serializable {

    private String py_text;
    private String id_peiyin_yuan;
    private String img_path;
    private String peiyin_name;
    private String pitch_rate;
    private String qingxu_name;
    /**
     * role exists here but not in DuoTxtBean, while id_peiyin_yuan, pitch_rate, speech_rate,
     * volume, py_text and qingxu_name share their names with it.
     */
    private String role;
    private String speech_rate;
    private String volume;

    public String getPy_text() {
        return py_text;
    }

    public void setId_peiyin_yuan(String id_peiyin_yuan) {
        this.id_peiyin_yuan = id_peiyin_yuan;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public void setPeiyin_name(String peiyin_name) {
        this.peiyin_name = peiyin_name;
    }

    public void setPitch_rate(String pitch_rate) {
        this.pitch_rate = pitch_rate;
    }

    public void setPy_text(String py_text) {
        this.py_text = py_text;
    }

    public void setQingxu_name(String qingxu_name) {
        this.qingxu_name = qingxu_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSpeech_rate(String speech_rate) {
        this.speech_rate = speech_rate;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
