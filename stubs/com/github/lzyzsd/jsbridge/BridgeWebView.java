// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written for this app: a WebView joined to native handlers.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page calls WebViewJavascriptBridge.send(handlerName, data, callbackId); native code reaches the page with
 * javascript:WebViewJavascriptBridge._handleMessageFromNative(messageJson), the message being
 * {handlerName, data} or {responseId, responseData}.
 */
public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
        // The page reaches native code through this interface here; the library's BridgeWebView
        // passes messages through its WebViewClient by loading special URLs.
        addJavascriptInterface(this, "WebViewJavascriptBridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the page's handler; cb is not used (the page's answer is not awaited). */
    public void callHandler(String handlerName, String data, CallBackFunction cb) {
        toPage("handlerName", handlerName, "data", data);
    }

    /** Entry for the page: runs the named handler on the main thread. */
    @JavascriptInterface
    public void send(String handlerName, String data, String callbackId) {
        mainHandler.post(() -> {
            // An unregistered name is dropped here; the library's BridgeWebView hands such calls
            // to its default handler.
            BridgeHandler handler = handlers.get(handlerName);
            if (handler != null) {
                handler.handler(data, response -> {
                    if (callbackId != null) {
                        toPage("responseId", callbackId, "responseData", response);
                    }
                });
            }
        });
    }

    private void toPage(String... keysAndValues) {
        JSONObject message = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                message.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            mainHandler.post(() -> loadUrl(js));
        }
    }
}
