/*
 * Data bean for the bottom bar, held in AppUtils.tabs. It holds the ordered Tab entries plus the
 * text colours, as strings, for normal and selected tabs.
 */
package com.tordarex.muyi.model;

import java.util.List;

public class Tabs {

    private List<Tab> items;
    private String textColor;
    private String textColorSelected;

    public List<Tab> getItems() {
        return items;
    }

    public void setItems(List<Tab> items) {
        this.items = items;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextColorSelected() {
        return textColorSelected;
    }

    public void setTextColorSelected(String textColorSelected) {
        this.textColorSelected = textColorSelected;
    }
}
