/*
 * Builds web page fragments that show a caller-given title. create packs the url, the navigation
 * flag and the title into the arguments, and the nested subclass reads the title back after the
 * base view is built.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * web pages opened by H5 with params.from and params.title
 */
public class FragmentFactory {

    private static final String KEY_TITLE = "title";

    public static BaseWebviewFragment create(String url, boolean hasNavigation, String from, String title) {
        BaseWebviewFragment fragment = new TitledWebviewFragment();
        Bundle args = new Bundle();
        args.putString(BaseWebviewFragment.KEY_URL, url);
        args.putBoolean(BaseWebviewFragment.KEY_HAS_NAVIGATION, hasNavigation);
        args.putString(KEY_TITLE, title);
        // The values are stored as arguments, so the title is restored after the fragment is
        // recreated.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A web page that shows the title it was made with
     */
    public static class TitledWebviewFragment extends BaseWebviewFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // txtTitle comes from BaseWebviewFragment and is used only after super.onCreateView
            // has returned.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            txtTitle.setText(getArguments().getString(KEY_TITLE));
            txtTitle.setVisibility(View.VISIBLE);
            return view;
        }
    }
}
