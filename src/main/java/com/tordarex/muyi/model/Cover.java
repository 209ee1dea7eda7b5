/*
 * Data bean for the cover section of the server's app info, held in AppUtils.cover: a list of
 * images and an int version.
 */
package com.tordarex.muyi.model;

import java.util.List;

public class Cover {

    private List<String> images;
    private int version;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
