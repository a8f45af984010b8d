/*
 * Wraps a single path string, readable but not settable from code.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class Image implements Serializable {

    private String path;

    public String getPath() {
        return path;
    }
}
