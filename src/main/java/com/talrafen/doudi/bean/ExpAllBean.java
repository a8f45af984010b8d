/*
 * Groups a list of ExpBean entries under one type_name, and code can read both fields but set
 * neither.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.List;

public class ExpAllBean implements Serializable {

    private List<ExpBean> peiyin_list;
    private String type_name;

    public List<ExpBean> getPeiyin_list() {
        return peiyin_list;
    }

    public String getType_name() {
        return type_name;
    }
}
