/*
 * Holds one voice entry with its text content, descriptive fields, settings and link. Unlike the
 * read-only beans, it has a setter for every field, so code can build or fill one by hand before
 * passing it on. Pitch, speech rate and volume are strings, while words_up and is_shoucang are
 * ints. Setters store the given value as is, with no checks, so null or empty strings pass
 * straight through.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class OneVoiceBean implements Serializable {

    private String content;
    private String desc_dubber;
    private String id_peiyin_yuan;
    private String img_dubber;
    private int is_shoucang;
    private String name_dubber;
    private String pitch_rate;
    private String py_link;
    private String speech_rate;
    /**
     * Named like the uuid of a QingXuBean, but nothing in this class ties the two together.
     */
    private String uuid_qingxu;
    private String volume;
    private int words_up;

    public String getContent() {
        return content;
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

    public String getPy_link() {
        return py_link;
    }

    public String getSpeech_rate() {
        return speech_rate;
    }

    public String getUuid_qingxu() {
        return uuid_qingxu;
    }

    public String getVolume() {
        return volume;
    }

    public int getWords_up() {
        return words_up;
    }

    /**
     * Stores the reference without trimming or checking; getContent later returns the same string.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc_dubber(String desc_dubber) {
        this.desc_dubber = desc_dubber;
    }

    public void setId_peiyin_yuan(String id_peiyin_yuan) {
        this.id_peiyin_yuan = id_peiyin_yuan;
    }

    public void setImg_dubber(String img_dubber) {
        this.img_dubber = img_dubber;
    }

    public void setIs_shoucang(int is_shoucang) {
        this.is_shoucang = is_shoucang;
    }

    public void setName_dubber(String name_dubber) {
        this.name_dubber = name_dubber;
    }

    public void setPitch_rate(String pitch_rate) {
        this.pitch_rate = pitch_rate;
    }

    public void setPy_link(String py_link) {
        this.py_link = py_link;
    }

    public void setSpeech_rate(String speech_rate) {
        this.speech_rate = speech_rate;
    }

    public void setUuid_qingxu(String uuid_qingxu) {
        this.uuid_qingxu = uuid_qingxu;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Accepts any int, including zero or negatives, because no range is enforced.
     */
    public void setWords_up(int words_up) {
        this.words_up = words_up;
    }
}
