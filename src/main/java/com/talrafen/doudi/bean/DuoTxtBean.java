/*
 * Serializable state of one script paragraph: the speaker's id, image, name and description; the
 * chosen qingxu name, uuid and description; the py_text, pitch_rate, speech_rate, volume and
 * style_py strings; and the int fields position, qingxu_count and words_up. DuoTxtAdapter reads
 * the avatar, name, qingxu_name and py_text, and writes py_text back on each edit.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DuoTxtBean implements Serializable {

    private String id_peiyin_yuan;
    private String img_dubber;
    private String name_dubber;
    /**
     * Starts as an empty list and has no setter, so from outside it can only be changed through
     * the list the getter returns.
     */
    private List<QingXuBean> peiyinyuan_qingxu = new ArrayList<>();
    private String pitch_rate;
    private int position;
    /**
     * Empty by default, so a fresh bean starts as an empty paragraph and getPy_text returns empty
     * text rather than null.
     */
    private String py_text = "";
    /**
     * Empty by default, but setQignxu_shiting_list accepts any list, null included; once it has
     * entries, serializing the bean needs QingXuBean to be Serializable.
     */
    private List<QingXuBean> qignxu_shiting_list = new ArrayList<>();
    private int qingxu_count;
    private String qingxu_desc;
    /**
     * Empty by default, which DuoTxtAdapter shows as its fixed fallback label, the same as for
     * null.
     */
    private String qingxu_name = "";
    private String speech_rate;
    private String style_py;
    private String volume;
    /**
     * desc_dubber, qingxu_uuid and words_up have setters but no getters in this class.
     */
    private String desc_dubber;
    private String qingxu_uuid;
    private int words_up;

    public String getId_peiyin_yuan() {
        return id_peiyin_yuan;
    }

    public String getImg_dubber() {
        return img_dubber;
    }

    public String getName_dubber() {
        return name_dubber;
    }

    public List<QingXuBean> getPeiyinyuan_qingxu() {
        return peiyinyuan_qingxu;
    }

    public String getPitch_rate() {
        return pitch_rate;
    }

    public int getPosition() {
        return position;
    }

    public String getPy_text() {
        return py_text;
    }

    public List<QingXuBean> getQignxu_shiting_list() {
        return qignxu_shiting_list;
    }

    public int getQingxu_count() {
        return qingxu_count;
    }

    public String getQingxu_desc() {
        return qingxu_desc;
    }

    public String getQingxu_name() {
        return qingxu_name;
    }

    public String getSpeech_rate() {
        return speech_rate;
    }

    public String getStyle_py() {
        return style_py;
    }

    public String getVolume() {
        return volume;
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

    public void setName_dubber(String name_dubber) {
        this.name_dubber = name_dubber;
    }

    public void setPitch_rate(String pitch_rate) {
        this.pitch_rate = pitch_rate;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPy_text(String py_text) {
        this.py_text = py_text;
    }

    public void setQignxu_shiting_list(List<QingXuBean> qignxu_shiting_list) {
        this.qignxu_shiting_list = qignxu_shiting_list;
    }

    public void setQingxu_count(int qingxu_count) {
        this.qingxu_count = qingxu_count;
    }

    public void setQingxu_desc(String qingxu_desc) {
        this.qingxu_desc = qingxu_desc;
    }

    public void setQingxu_name(String qingxu_name) {
        this.qingxu_name = qingxu_name;
    }

    public void setQingxu_uuid(String qingxu_uuid) {
        this.qingxu_uuid = qingxu_uuid;
    }

    public void setSpeech_rate(String speech_rate) {
        this.speech_rate = speech_rate;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setWords_up(int words_up) {
        this.words_up = words_up;
    }
}
