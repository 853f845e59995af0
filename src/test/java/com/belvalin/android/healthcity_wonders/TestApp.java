package com.belvalin.android.healthcity_wonders;

import android.webkit.WebView;

import com.belvalin.android.healthcity_wonders.ui.main.HealthFragment;
import com.belvalin.android.healthcity_wonders.ui.main.HomeFragment;
import com.belvalin.android.healthcity_wonders.ui.main.PersonFragment;
import com.belvalin.android.healthcity_wonders.ui.main.TreatmentFragment;
import com.belvalin.android.module.utils.SpHelper;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import me.yokeyword.fragmentation.g_2;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server on this machine and a page's call through the bridge. */
public final class TestApp {
    public static final String SERVER = "http://127.0.0.1:8780";

    /**
     * Points the app at this machine as the server-setting screen does, and gives the next
     * MainActivity fresh tab pages (TabConfig keeps them in a static field, which outlives a test).
     */
    public static void pointAtLocalServer() {
        SpHelper.put(RuntimeEnvironment.getApplication(), "serverUrl", SERVER);
        UrlConfig.BASE_URL = SERVER;
        UrlConfig.LOGIN_URL = SERVER + UrlConfig.LOGIN_PAGE;
        UrlConfig.NAVIGATION_URL = SERVER + UrlConfig.NAVIGATION_PAGE;
        UrlConfig.TREATMENT_URL = SERVER + UrlConfig.TREATMENT_PAGE;
        UrlConfig.SELF_TEST_URL = SERVER + UrlConfig.SELF_TEST_PAGE;
        UrlConfig.PERSONAL_URL = SERVER + UrlConfig.PERSONAL_PAGE;
        TabConfig.fragments = new g_2[]{
                HomeFragment.newInstance(UrlConfig.NAVIGATION_URL, true),
                TreatmentFragment.newInstance(UrlConfig.TREATMENT_URL, true),
                HealthFragment.newInstance(UrlConfig.SELF_TEST_URL, true),
                PersonFragment.newInstance(UrlConfig.PERSONAL_URL, false)};
    }

    /** The page calls the native handler {@code handler} with {@code json}, as the bridge receives it. */
    public static void pageCalls(WebView webView, String handler, String json) {
        ((BridgeWebView) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge")).send(handler, json, null);
        ShadowLooper.idleMainLooper();
    }

    /** The last URL or script the WebView was given. */
    public static String lastLoaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private TestApp() {
    }
}
