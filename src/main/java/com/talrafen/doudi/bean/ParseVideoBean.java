/*
 * One media item with its type, a preview URL and a resource URL, plus a boolean select flag. That
 * flag is the only field code can change, so a list can toggle which items are chosen.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class ParseVideoBean implements Serializable {

    private String media_type;
    private String preview_url;
    private String resource_url;
    private boolean select;

    public String getMedia_type() {
        return media_type;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public String getResource_url() {
        return resource_url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
