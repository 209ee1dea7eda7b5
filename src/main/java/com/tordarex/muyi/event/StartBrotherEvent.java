/*
 * Event object that carries one fragment to start; the constructor stores whatever fragment it is
 * given.
 */
package com.tordarex.muyi.event;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Description : <carries the fragment to start><br>
 */
public class StartBrotherEvent {
    public SupportFragment targetFragment;

    public StartBrotherEvent(SupportFragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}
