/*
 * Holds the module's global settings in static fields that stay null or false until
 * ModuleManager.init copies them in. Other classes, such as CookieUtils, read them through the
 * getters.
 */
package com.belvalin.android.module;

import android.content.Context;

/**
 * Module-wide settings, filled by {@link ModuleManager#init}.
 */
public class BaseModuleApplication {
    private static Context context;
    private static String baseUrl;
    private static boolean debug;

    /**
     * Package-private, so only code in this package, ModuleManager, can change the settings.
     */
    static void init(Context appContext, String url, boolean isDebug) {
        context = appContext;
        baseUrl = url;
        debug = isDebug;
    }

    public static Context getContext() {
        return context;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static boolean isDebug() {
        return debug;
    }
}
