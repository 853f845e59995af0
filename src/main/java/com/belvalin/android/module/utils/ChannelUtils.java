/*
 * Reads one string from the application's manifest meta-data.
 */
package com.belvalin.android.module.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtils {

    /**
     * The build channel: the manifest meta-data named key (e.g. "SD" = "daxing"); empty when
     * the meta-data is missing.
     */
    public static String getChannel(Context context, String key) {
        // Stays "" when the package lookup fails as well as when the key is absent.
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            if (info.metaData != null) {
                channel = info.metaData.getString(key, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
