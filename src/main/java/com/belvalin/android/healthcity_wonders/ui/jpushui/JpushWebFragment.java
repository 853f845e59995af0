/*
 * Web page fragment for a notification url. newInstance packs the url and a navigation flag into
 * arguments, onCreate copies them into the public fields, and the built view keeps swipe-back off.
 */
package com.belvalin.android.healthcity_wonders.ui.jpushui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

//极光推送Fragment
public class JpushWebFragment extends BaseWebviewFragment {

    /**
     * These stay "" and true when the fragment is created without arguments.
     */
    public  String webUrl = "";
    public  boolean hasNavigation2 = true;

    public static JpushWebFragment newInstance(String url, boolean hasNavigation) {
        final JpushWebFragment fragment = new JpushWebFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            webUrl = getArguments().getString("URL");
            hasNavigation2 = getArguments().getBoolean("hasNavigation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        // Swipe-back is turned off after the base view is built, so this page cannot be dismissed
        // by swiping.
        setSwipeBackEnable(false);
        return view;
    }
}
