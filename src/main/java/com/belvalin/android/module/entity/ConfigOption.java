/*
 * Settings for ModuleManager.init. Each setter returns this so that calls chain; unset values stay
 * false and null.
 */
package com.belvalin.android.module.entity;

public class ConfigOption {
    private boolean debug;
    private String baseUrl;

    public ConfigOption setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public ConfigOption setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
