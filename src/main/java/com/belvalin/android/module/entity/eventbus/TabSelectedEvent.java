/*
 * Event object that carries one immutable field, set in the constructor.
 */
package com.belvalin.android.module.entity.eventbus;

/**
 * Posted when the tab at position is selected again.
 */
public class TabSelectedEvent {
    public final int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
