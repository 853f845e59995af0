/*
 * Plain holder with public fields and no logic; unset fields stay null, or false for
 * hasNavigation.
 */
package com.belvalin.android.module.entity;

/**
 * Payload of the bridge call "forward": type "H5" opens toPage, any other type is a native
 * action; animate is "pop", "present" or empty (push).
 */
public class DoForward {
    public String type;
    public String toPage;
    public String refreshUrl;
    public boolean hasNavigation;
    public String animate;
}
