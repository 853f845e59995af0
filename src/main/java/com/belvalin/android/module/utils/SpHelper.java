/*
 * Keeps one private SharedPreferences file behind static put and get calls. init caches the
 * application context and its preferences. Every call goes through prefs, which runs init again
 * when nothing is cached yet or a different application context is passed, so calling init first
 * is optional.
 */
package com.belvalin.android.module.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences store. Strings and ints are kept as their own type;
 * putting null removes the key.
 */
public class SpHelper {
    private static final String FILE_NAME = "share_data";

    private static Context appContext;
    private static SharedPreferences sp;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        sp = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context) {
        // Compares by object identity, so only a context from another application object triggers
        // a fresh init.
        if (sp == null || appContext != context.getApplicationContext()) {
            init(context);
        }
        return sp;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any non-Integer value is stored as its toString form, e.g. Boolean true becomes
            // "true", and is read back through a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        }
        // Every non-Integer default, null included, reads the key as a string.
        return prefs.getString(key, (String) defaultValue);
    }
}
