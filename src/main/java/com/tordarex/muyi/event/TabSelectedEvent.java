/*
 * Event object holding the index of a selected tab.
 */
package com.tordarex.muyi.event;

/**
 * Description : <Tab切换事件><br>
 */
public class TabSelectedEvent {
    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
