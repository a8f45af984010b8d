/*
 * Holds one saved multi-voice record: a creation time, a list of DuoTxtBean pieces, a uuid and an
 * int select mark.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.List;

public class DuoVoiceLog implements Serializable {

    private String create_time;
    private List<DuoTxtBean> peiyin_info;
    /**
     * The only field with a setter, so list code can change it while the other fields stay as
     * loaded.
     */
    private int select;
    private String uuid;

    public String getCreate_time() {
        return create_time;
    }

    public List<DuoTxtBean> getPeiyin_info() {
        return peiyin_info;
    }

    public int getSelect() {
        return select;
    }

    public String getUuid() {
        return uuid;
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
