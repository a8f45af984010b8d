/*
 * Mirrors one saved log entry: the voice's descriptive fields and its pitch, speech rate and
 * volume settings, plus the entry's own path, text, state, qingxu name, uuid and creation time.
 * Only select has a setter, so list code can mark entries while everything else stays as loaded.
 * It repeats most of ExpBean's fields, but the two types share no parent, so a change to one is
 * not picked up by the other.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class LogBean implements Serializable {

    private String create_time;
    private String desc_dubber;
    private String id_peiyin_yuan;
    private String img_dubber;
    private int is_shoucang;
    private String name_dubber;
    private String pitch_rate;
    private String py_path;
    /**
     * An int state code; this class does not interpret its values.
     */
    private int py_state;
    private String py_text;
    private String qingxu_name;
    /**
     * An int used as a selection mark and changed only through setSelect.
     */
    private int select;
    private String speech_rate;
    private String uuid;
    private String volume;
    private int words_up;

    public String getCreate_time() {
        return create_time;
    }

    public String getDesc_dubber() {
        return desc_dubber;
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

    public String getPy_path() {
        return py_path;
    }

    public int getPy_state() {
        return py_state;
    }

    public String getPy_text() {
        return py_text;
    }

    public String getQingxu_name() {
        return qingxu_name;
    }

    public int getSelect() {
        return select;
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

    public void setSelect(int select) {
        this.select = select;
    }
}
