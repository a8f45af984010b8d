/*
 * Wraps a list of ParseVideoBean entries under medias; it is read-only from code and the list can
 * be null.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.List;

public class ParseVideoAll implements Serializable {

    private List<ParseVideoBean> medias;

    public List<ParseVideoBean> getMedias() {
        return medias;
    }
}
