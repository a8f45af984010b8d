/*
 * Serializable holder of id_user, py_path and the peiyin_info list of DuoTxtBean; getPeiyin_info
 * returns the held list itself, not a copy.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.List;

public class DuoDetailsBean implements Serializable {

    private String id_user;
    private List<DuoTxtBean> peiyin_info;
    private String py_path;

    public String getId_user() {
        return id_user;
    }

    public List<DuoTxtBean> getPeiyin_info() {
        return peiyin_info;
    }

    public String getPy_path() {
        return py_path;
    }
}
