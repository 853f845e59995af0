/*
 * Person tab: shows one web page in the shared web-view fragment without a back button, keeping
 * the title bar as the base class builds it. The factory stores the URL and navigation flag as
 * arguments, onCreate copies them into the inherited fields, and loadWebview loads that url into
 * the web view bound here.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

/**
 * 我的
 */
public class PersonFragment extends BaseWebviewFragment {

    @BindView(R.id.webView)
    public BridgeWebView webView;

    /**
     * The argument keys written here must match the ones onCreate reads.
     */
    public static PersonFragment newInstance(String url, boolean hasNavigation) {
        PersonFragment fragment = new PersonFragment();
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
        // Set before the base view is built, so view creation already sees no back button.
        setShowBack(false);
        // Inflate the layout for this fragment
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void loadWebview() {
        webView.loadUrl(url);
    }

}
