/*
 * Data bean for the app section of the server's app info, held in AppUtils.app. It carries the
 * latest version code, an update message, whether the update is mandatory and where to get it. It
 * also carries a host that can replace AppConfig's built-in server address.
 */
package com.tordarex.muyi.model;

public class App {

    private int version;
    private String updateMsg;
    private boolean mustUpdate;
    private String updateUrl;
    private String host;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
