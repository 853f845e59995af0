// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written for this app: helpers the app calls.
package com.github.lzyzsd.jsbridge;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class BridgeHelper {

    /** Sends data to the page's handler name; does nothing without a name. */
    public static void callHandler(BridgeWebView webView, String name, String data) {
        if (!TextUtils.isEmpty(name)) {
            webView.callHandler(name, data, null);
        }
    }

    /** Turns on JavaScript and DOM storage and shows the bar while the page loads. */
    public static void setUp(BridgeWebView webView, ProgressBar bar) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                bar.setProgress(progress);
                bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
