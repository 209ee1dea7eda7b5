/*
 * Data bean for the ad section of the server's app info, which SplashActivity stores in
 * AppUtils.ad. Each field has a plain getter and setter, so it can be bound by property name.
 */
package com.tordarex.muyi.model;

public class Ad {

    private int time;
    private String image;
    private String url;
    private int version;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
