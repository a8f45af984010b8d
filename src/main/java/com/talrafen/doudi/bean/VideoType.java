/*
 * Pairs a type name with its uuid, both read-only strings.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class VideoType implements Serializable {

    private String type_name;
    private String uuid;

    public String getType_name() {
        return type_name;
    }

    public String getUuid() {
        return uuid;
    }
}
