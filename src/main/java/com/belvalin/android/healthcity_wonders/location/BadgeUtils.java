/*
 * Updates the launcher icon badge in two ways at once. When a notification is given, the count is
 * written into it. In every case a broadcast is sent that names the app's package and its launch
 * activity.
 */
package com.belvalin.android.healthcity_wonders.location;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

/**
 * Sets the unread count shown on the launcher icon.
 */
public class BadgeUtils {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Sends the badge broadcast that launchers such as Samsung's, LG's and Sony's read (count 0
     * clears the badge). On Android 8+ the launcher counts come from notifications: a given
     * notification carries the count as its number.
     */
    public static void setBadge(int count, Activity activity, Notification notification) {
        // This only sets the field; the count takes effect once the notification is posted.
        if (notification != null) {
            notification.number = count;
        }
        String packageName = activity.getPackageName();
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        // The launch activity's class name lets the launcher match the badge to the right icon.
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        activity.sendBroadcast(intent);
    }
}
