/*
 * Treatment tab: a web page in the shared web-view fragment with no back button and a white title
 * on the primary color. Arguments carry the URL and navigation flag into the inherited fields in
 * onCreate. onCreateView keeps the built view in contentView before recoloring the title, and
 * loadWebview loads the url into the bound web view.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

/**
 * 诊疗
 */
public class TreatmentFragment extends BaseWebviewFragment {

    @BindView(R.id.webView)
    public BridgeWebView webView;
    /**
     * Holds the view built in onCreateView, which is also what that method returns.
     */
    View contentView;

    public static TreatmentFragment newInstance(String url, boolean hasNavigation) {
        TreatmentFragment fragment = new TreatmentFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(args);
        return fragment;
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

        setShowBack(false);
        // Inflate the layout for this fragment
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Colors are applied once the base view exists, since the title widgets are part of it.
        Resources resources = AppApplication.getAppContext().getResources();
        txtTitle.setTextColor(resources.getColor(R.color.white));
        llTitle.setBackgroundColor(resources.getColor(R.color.colorPrimary));

        return contentView;
    }

    @Override
    public void loadWebview() {
        webView.loadUrl(url);
    }
}
