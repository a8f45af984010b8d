/*
 * Serializable read-only pair of a bgm type id and its type_name, both strings.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class BgTableBean implements Serializable {

    private String id_bgm_type;
    private String type_name;

    public String getId_bgm_type() {
        return id_bgm_type;
    }

    public String getType_name() {
        return type_name;
    }
}
