/*
 * Boots the app the way the launcher would and prints the visible toast, texts and WebView URLs,
 * or hands off to Examples when -Dpart names a demo. The default run checks the launcher screen's
 * behavior. The screen shows a fixed toast, is not yet finishing right after setup, and is
 * finishing once the main looper has advanced by one second. The two print overloads walk the
 * decor view tree and are also usable by other tests in the package.
 */
package com.belvalin.android.healthcity_wonders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches the app from the manifest's launcher intent and prints what the
 * screen shows; with -Dpart=keyboard|wallet|http it runs that library part's example instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric reads the launcher activity from the merged manifest, so this test follows
     * whatever activity the manifest declares.
     */
    @Test
    public void start() throws Exception {
        // Without -Dpart the property defaults to "", which selects the screen run.
        String part = System.getProperty("part", "");
        if (!part.isEmpty()) {
            Examples.run(part);
            return;
        }
        // Only the component's class name is taken from the launch intent; the class is then
        // loaded and built with that same intent, so the activity sees the extras and categories a
        // launcher would pass.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Printing comes first, so the toast shown during setup is reported before the asserts
        // check it.
        print(activity);
        assertEquals("当前APP不是官方正版应用！！！即将退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The activity is checked as not finishing before this point and finishing after it, so
        // the finish it schedules is due within this one second of looper time.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        System.out.println("[screen] activity finished");
    }

    /** Prints the toasts, texts and WebView URLs that the activity shows. */
    static void print(Activity activity) {
        // ShadowToast keeps the latest toast of the current test only, so a null here means this
        // screen showed none.
        System.out.println("[screen] " + activity.getClass().getSimpleName());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        print(activity.getWindow().getDecorView());
    }

    /**
     * The walk is depth first in child order. An invisible or gone view is skipped together with
     * all of its children. WebView is tested before TextView; since WebView is also a ViewGroup,
     * its children are still visited. Empty TextViews print nothing.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            System.out.println("[web] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[text] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
