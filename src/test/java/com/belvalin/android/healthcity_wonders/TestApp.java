package com.belvalin.android.healthcity_wonders;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.belvalin.android.healthcity_wonders.ui.main.HealthFragment;
import com.belvalin.android.healthcity_wonders.ui.main.HomeFragment;
import com.belvalin.android.healthcity_wonders.ui.main.PersonFragment;
import com.belvalin.android.healthcity_wonders.ui.main.TreatmentFragment;
import com.belvalin.android.module.utils.SpHelper;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.keyboard.KeyboardUtils;
import app.keyboard.SecureKeyboardDialog;
import me.yokeyword.fragmentation.ISupportFragment;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server on this machine, a page's call through the bridge and the helpers of several tests. */
public final class TestApp {
    /**
     * A fixed port, so everything derived from it in pointAtLocalServer names the same origin.
     */
    public static final String SERVER = "http://127.0.0.1:8780";

    /**
     * Points the app at this machine as the server-setting screen does, and gives the next
     * MainActivity fresh tab pages (TabConfig keeps them in a static field, which outlives a test).
     */
    public static void pointAtLocalServer() {
        // The preference is written as well as the static fields, so code that reads serverUrl
        // from preferences agrees with UrlConfig.
        SpHelper.put(RuntimeEnvironment.getApplication(), "serverUrl", SERVER);
        UrlConfig.BASE_URL = SERVER;
        // The full URLs are rebuilt from SERVER after BASE_URL is set; each one is SERVER followed
        // by the page path constant.
        UrlConfig.LOGIN_URL = SERVER + UrlConfig.LOGIN_PAGE;
        UrlConfig.NAVIGATION_URL = SERVER + UrlConfig.NAVIGATION_PAGE;
        UrlConfig.TREATMENT_URL = SERVER + UrlConfig.TREATMENT_PAGE;
        UrlConfig.SELF_TEST_URL = SERVER + UrlConfig.SELF_TEST_PAGE;
        UrlConfig.PERSONAL_URL = SERVER + UrlConfig.PERSONAL_PAGE;
        // The fragments are created here from the URLs just assigned. If this line ran before
        // those assignments, or an earlier test's array were reused, the tabs would load the old
        // addresses. The boolean flags are passed as they stand.
        TabConfig.fragments = new ISupportFragment[]{
                HomeFragment.newInstance(UrlConfig.NAVIGATION_URL, true),
                TreatmentFragment.newInstance(UrlConfig.TREATMENT_URL, true),
                HealthFragment.newInstance(UrlConfig.SELF_TEST_URL, true),
                PersonFragment.newInstance(UrlConfig.PERSONAL_URL, false)};
    }

    /** The page calls the native handler {@code handler} with {@code json}, as the bridge receives it. */
    public static void pageCalls(WebView webView, String handler, String json) {
        ((BridgeWebView) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge")).send(handler, json, null);
        // The handler's work is posted to the main looper, so idling once lets its synchronous
        // reply reach the WebView before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    /** The last URL or script the WebView was given. */
    public static String lastLoaded(WebView webView) {
        // Returns only the most recent load, so a bridge reply loaded as a script hides an earlier
        // page URL; Recording keeps the full history.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The last bridge message sent to the page, as {handlerName, data}. */
    public static JSONObject sent(WebView webView) throws Exception {
        return sent(lastLoaded(webView));
    }

    /** The bridge message sent to the page by the script {@code js}, as {handlerName, data}. */
    public static JSONObject sent(String js) throws Exception {
        // Takes the text between the first '(' and the last ')', reads it as a JSON string
        // literal, and parses that string's contents as an object. For example, f("{\"a\":1}")
        // yields {"a":1}. Any other kind of argument fails the String cast.
        return new JSONObject((String) new JSONTokener(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).nextValue());
    }

    /** Keeps every URL a WebView is given, in order, so a page load stays visible after later bridge messages. */
    @Implements(WebView.class)
    public static class Recording extends ShadowWebView {
        /**
         * One list per WebView shadow, in call order, including repeats.
         */
        final List<String> urls = new ArrayList<>();

        /**
         * Only this two-argument loadUrl overload is recorded.
         */
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            // Calling super keeps ShadowWebView's last-loaded URL in step, so lastLoaded still
            // works with this shadow in place.
            super.loadUrl(url, headers);
        }
    }

    /** Every URL the WebView was given, in order (needs the {@link Recording} shadow). */
    public static List<String> urls(WebView webView) {
        // If the test's config does not install Recording, Shadow.extract returns the plain
        // ShadowWebView and the cast throws ClassCastException.
        return ((Recording) Shadow.extract(webView)).urls;
    }

    /** The intent written to a Parcel and read back, as on a device an Intent reaches the started activity. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The write leaves the position at the end; rewinding to 0 is required, or
        // createFromParcel would read from the end of the data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** The keyboard's key labelled {@code label}. */
    public static View key(SecureKeyboardDialog dialog, String label) {
        // Searches every view under the dialog's decor view, so the dialog's window must already
        // exist. The first Button with exactly this label is returned.
        for (View v : KeyboardUtils.getAllChildViews(dialog.getWindow().getDecorView())) {
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) return v;
        }
        // Failing as an AssertionError reports a missing key as a test failure rather than an
        // error.
        throw new AssertionError("no key " + label);
    }

    private TestApp() {
    }
}
