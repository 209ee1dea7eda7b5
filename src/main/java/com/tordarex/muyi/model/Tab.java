/*
 * Data bean for one bottom bar tab, an entry of Tabs.items. It holds a title, an icon for the
 * normal state, an icon for the selected state, and a url.
 */
package com.tordarex.muyi.model;

public class Tab {

    private String title;
    private String icon;
    private String iconSelected;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
