/*
 * Serializable record of one video entry shown by VideoZuopinAdapter, carrying text, numeric
 * settings such as volume, speech rate and pitch rate, several string ids and labels, an image URL
 * and a state. Every String getter maps null or empty to "", so callers can set text or load URLs
 * without null checks. Int fields default to 0. The select field holds list state rather than
 * record data, marking whether the entry is chosen in the list.
 */
package com.talrafen.doudi.txttovideo;

import android.text.TextUtils;

import java.io.Serializable;

public class VideoLog implements Serializable {
    private String uuid;
    private String create_time;
    private String id_user;
    private String id_peiyinyuan;
    /**
     * Shown as the entry's text in VideoZuopinAdapter.
     */
    private String py_text;
    private int volume;
    private int speech_rate;
    private int pitch_rate;
    private String id_bgm;
    private int bgm_yinliang;
    private String qingxu_name;
    private String video_bili;
    /**
     * Loaded into the list thumbnail only when py_state is 2.
     */
    private String has_zimu;
    private String img_url;
    private String py_path;
    /**
     * VideoZuopinAdapter reads 1 as in progress, 2 as finished and 3 as failed. The default 0 is
     * none of these.
     */
    private int py_state;
    private String device_qudao;

    /**
     * 1 shows the entry as chosen in VideoZuopinAdapter. Any other value, including the default 0,
     * shows it unchosen.
     */
    private int select;

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    /**
     * Every String getter follows this pattern: null and "" both come back as "". Setters store
     * the value as given, so a null is kept internally and only hidden on read.
     */
    public String getUuid() {
        return TextUtils.isEmpty(uuid) ? "" : uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCreate_time() {
        return TextUtils.isEmpty(create_time) ? "" : create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getId_user() {
        return TextUtils.isEmpty(id_user) ? "" : id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getId_peiyinyuan() {
        return TextUtils.isEmpty(id_peiyinyuan) ? "" : id_peiyinyuan;
    }

    public void setId_peiyinyuan(String id_peiyinyuan) {
        this.id_peiyinyuan = id_peiyinyuan;
    }

    public String getPy_text() {
        return TextUtils.isEmpty(py_text) ? "" : py_text;
    }

    public void setPy_text(String py_text) {
        this.py_text = py_text;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getSpeech_rate() {
        return speech_rate;
    }

    public void setSpeech_rate(int speech_rate) {
        this.speech_rate = speech_rate;
    }

    public int getPitch_rate() {
        return pitch_rate;
    }

    public void setPitch_rate(int pitch_rate) {
        this.pitch_rate = pitch_rate;
    }

    public String getId_bgm() {
        return TextUtils.isEmpty(id_bgm) ? "" : id_bgm;
    }

    public void setId_bgm(String id_bgm) {
        this.id_bgm = id_bgm;
    }

    public int getBgm_yinliang() {
        return bgm_yinliang;
    }

    public void setBgm_yinliang(int bgm_yinliang) {
        this.bgm_yinliang = bgm_yinliang;
    }

    public String getQingxu_name() {
        return TextUtils.isEmpty(qingxu_name) ? "" :qingxu_name;
    }

    public void setQingxu_name(String qingxu_name) {
        this.qingxu_name = qingxu_name;
    }

    public String getVideo_bili() {
        return TextUtils.isEmpty(video_bili) ? "" :video_bili;
    }

    public void setVideo_bili(String video_bili) {
        this.video_bili = video_bili;
    }

    public String getHas_zimu() {
        return TextUtils.isEmpty(has_zimu) ? "" :has_zimu;
    }

    public void setHas_zimu(String has_zimu) {
        this.has_zimu = has_zimu;
    }

    public String getImg_url() {
        return TextUtils.isEmpty(img_url) ? "" :img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getPy_path() {
        return TextUtils.isEmpty(py_path) ? "" :py_path;
    }

    public void setPy_path(String py_path) {
        this.py_path = py_path;
    }

    public int getPy_state() {
        return py_state;
    }

    public void setPy_state(int py_state) {
        this.py_state = py_state;
    }

    public String getDevice_qudao() {
        return TextUtils.isEmpty(device_qudao) ? "" :device_qudao;
    }

    public void setDevice_qudao(String device_qudao) {
        this.device_qudao = device_qudao;
    }

}
