/*
 * Serializable, read-only holder for a WeChat payment config record with its id, key and merchant
 * id; there are no setters, so nothing in this class fills them.
 */
package com.talrafen.doudi.wxpay;

import java.io.Serializable;

public class WeiXinConfig implements Serializable {

    private String id_sys_wx_config;
    private String key;
    private String mchid;

    public String getId_sys_wx_config() {
        return id_sys_wx_config;
    }

    public String getKey() {
        return key;
    }

    public String getMchid() {
        return mchid;
    }
}
