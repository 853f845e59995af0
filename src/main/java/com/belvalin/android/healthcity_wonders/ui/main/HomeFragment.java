/*
 * Home tab: a web page whose title bar switches between transparent and the primary color as the
 * page scrolls. The factory and onCreate pass the URL and navigation flag through arguments into
 * the inherited fields. onCreateView registers this fragment as the scroll listener of the base
 * web view, which therefore has to be a ScrollWebview, and sets the initial bar color. onScroll
 * then switches the color on each scroll report, except on the yunnan channel, where the initial
 * color stays.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.view.ScrollWebview;
import com.belvalin.android.module.config.constants.ChannelEnum;
import com.belvalin.android.module.utils.LogUtil;

/**
 * 首页
 */
public class HomeFragment extends BaseWebviewFragment implements ScrollWebview.OnScrollListener {

    private static final String TAG = "HomeFragment";

    public static HomeFragment newInstance(String url, boolean hasNavigation) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The threshold is 500: an offset of 320 gives a transparent bar, and an offset of 640 gives
     * colorPrimary.
     */
    @Override
    public void onScroll(float offset) {
        if (!ChannelEnum.yunnan.toString().equals(channel)) {
            if (offset < 500) {
                llTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                llTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is attached after the base view exists; the cast throws ClassCastException
        // unless the layout's web view is a ScrollWebview.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((ScrollWebview) webView).setOnScrollListener(this);
        setShowBack(false);
        Resources resources = AppApplication.getAppContext().getResources();
        // From API 23 the theme-aware getColor overload is used with a null theme; older levels
        // only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            llTitle.setBackgroundColor(resources.getColor(R.color.title_bar_background_color, null));
        } else {
            llTitle.setBackgroundColor(resources.getColor(R.color.title_bar_background_color));
        }
        return rootView;
    }

    @Override
    public void loadWebview() {
        LogUtil.warn(TAG, "loadWebview():" + url);
        webView.loadUrl(url);
    }

}
