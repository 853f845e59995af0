/*
 * Extends the JsBridge web view so a single registered listener hears of every scroll change. The
 * listener receives the new vertical offset only; the horizontal offsets and the old vertical
 * offset are dropped.
 */
package com.belvalin.android.healthcity_wonders.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * BridgeWebView that reports its vertical scroll offset
 */
public class ScrollWebview extends BridgeWebView {

    /**
     * The one listener; each call to setOnScrollListener replaces it, and passing null stops the
     * reports.
     */
    private OnScrollListener onScrollListener;

    public ScrollWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling with no listener set is legal, so the null check keeps the super call's work
        // intact and skips only the report.
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(float offset);
    }
}
