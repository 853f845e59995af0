/*
 * Returns the package name of the application context, which matches that of every component in
 * the app.
 */
package com.belvalin.android.module.utils;

import android.content.Context;

public class AppInfoUtils {

    /**
     * The application's package name, the prefix of its FileProvider authorities.
     */
    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }
}
