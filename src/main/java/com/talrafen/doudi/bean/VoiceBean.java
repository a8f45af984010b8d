/*
 * One voice in a list: names, description, image and listen URL, uuid, words_up, qingxu_count and
 * a list of ShiTingBean entries. Only is_shoucang has a setter, so a screen can flip that flag on
 * a loaded entry without reloading it. qingxu_count is stored on its own and is not checked
 * against any list.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.List;

public class VoiceBean implements Serializable {

    private String desc_dubber;
    private String img_dubber;
    private int is_shoucang;
    private String name;
    private String name_dubber;
    private int qingxu_count;
    private List<ShiTingBean> shiting_list;
    private String url_listen;
    private String uuid;
    private int words_up;

    public String getDesc_dubber() {
        return desc_dubber;
    }

    public String getImg_dubber() {
        return img_dubber;
    }

    public int getIs_shoucang() {
        return is_shoucang;
    }

    public String getName() {
        return name;
    }

    public String getName_dubber() {
        return name_dubber;
    }

    public int getQingxu_count() {
        return qingxu_count;
    }

    public List<ShiTingBean> getShiting_list() {
        return shiting_list;
    }

    public String getUrl_listen() {
        return url_listen;
    }

    public String getUuid() {
        return uuid;
    }

    public int getWords_up() {
        return words_up;
    }

    public void setIs_shoucang(int is_shoucang) {
        this.is_shoucang = is_shoucang;
    }
}
