/*
 * Holds an album path, a display name and the list of Image entries; with no setters or
 * constructor here, any of them can be null.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.List;

public class ImageFolder implements Serializable {

    private String albumPath;
    private List<Image> images;
    private String name;

    public String getAlbumPath() {
        return albumPath;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }
}
