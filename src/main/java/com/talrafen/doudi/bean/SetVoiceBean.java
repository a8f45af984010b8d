/*
 * Holds one set of voice settings built up in code: the voiceId, name, desc and image path, volume
 * and bgVolume, yudiao and yusu strings, a replay int and a word_count. Every field has a getter
 * and a setter that stores the value unchecked, so empty strings, nulls and negative counts are
 * all accepted. ExpBean and similar beans name their settings pitch_rate and speech_rate, while
 * this one uses yudiao and yusu, so copying between them means mapping fields by hand.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class SetVoiceBean implements Serializable {

    private String bgVolume;
    private String desc;
    private String img_path;
    private String name;
    /**
     * An int rather than a boolean, so any value can be stored; callers decide what each value
     * means.
     */
    private int replay;
    private String voiceId;
    private String volume;
    /**
     * Stored as given and not checked against any text length.
     */
    private int word_count;
    private String yudiao;
    private String yusu;

    public String getBgVolume() {
        return bgVolume;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg_path() {
        return img_path;
    }

    public String getName() {
        return name;
    }

    public int getReplay() {
        return replay;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getVolume() {
        return volume;
    }

    public int getWord_count() {
        return word_count;
    }

    public String getYudiao() {
        return yudiao;
    }

    public String getYusu() {
        return yusu;
    }

    public void setBgVolume(String bgVolume) {
        this.bgVolume = bgVolume;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReplay(int replay) {
        this.replay = replay;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setWord_count(int word_count) {
        this.word_count = word_count;
    }

    public void setYudiao(String yudiao) {
        this.yudiao = yudiao;
    }

    public void setYusu(String yusu) {
        this.yusu = yusu;
    }
}
