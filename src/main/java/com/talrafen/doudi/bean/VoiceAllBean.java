/*
 * Groups a list of VoiceBean entries under a type name and uuid; the field and its getter both use
 * a capital L in peiyin_List.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.List;

public class VoiceAllBean implements Serializable {

    private List<VoiceBean> peiyin_List;
    private String type_name;
    private String uuid;

    public List<VoiceBean> getPeiyin_List() {
        return peiyin_List;
    }

    public String getType_name() {
        return type_name;
    }

    public String getUuid() {
        return uuid;
    }
}
