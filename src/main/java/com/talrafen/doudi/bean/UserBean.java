/*
 * Holds one user's uuid, phone, photo URL, nick name, openid and unionid as read-only strings. Any
 * of them can be null, since nothing here sets or checks them.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    private String uuid;
    private String phone;
    private String wechat_photo;
    private String nick_name;
    private String openid;
    private String unionid;

    public String getUuid() {
        return uuid;
    }

    public String getPhone() {
        return phone;
    }

    public String getWechat_photo() {
        return wechat_photo;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
