/*
 * Manages the WebView's CookieManager: clears every cookie, or copies a saved "name=value; ..."
 * string into the store for the server URL. Both operations flush so the store is written to
 * storage.
 */
package com.belvalin.android.module.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belvalin.android.module.BaseModuleApplication;

public class CookieUtils {

    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // With a null callback the removal is not awaited; flush follows straight after.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Writes a saved cookie string ("a=1; b=2") into the WebView's cookie store for the server:
     * the "serverUrl" setting, else the module's base URL.
     */
    public static void syncCookies(Context context, String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        // The stored "serverUrl" wins; only when it is absent is the module's base URL used, which
        // is null before ModuleManager.init.
        String url = (String) SpHelper.get(context, "serverUrl", BaseModuleApplication.getBaseUrl());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setCookie takes one cookie per call, so the string is split on ";" and each pair trimmed
        // of its spaces; for example, "a=1; b=2" gives "a=1" and "b=2".
        for (String pair : cookie.split(";")) {
            cookieManager.setCookie(url, pair.trim());
        }
        // Flushing writes the new cookies to storage so they persist past the process.
        cookieManager.flush();
    }
}
