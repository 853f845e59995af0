/*
 * Root container that switches between tab fragments with a bottom bar and opens further pages
 * above them. The tab fragments live in the static TabConfig.fragments array, which is loaded as
 * root fragments on first creation and re-pointed at the restored instances after recreation.
 * Selecting a tab shows the fragment at the new index and hides the one at the old index, so the
 * bar items from TabConfig.getTabs must be in the same order as the array. Reselecting a tab posts
 * a TabSelectedEvent on the activity-scoped event bus, on which this fragment is itself registered
 * between view creation and view destruction.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.TabConfig;
import com.belvalin.android.module.entity.eventbus.TabSelectedEvent;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.widget.BottomBar;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends SupportFragment {
    private static final String TAG = "MainFragment";
    /**
     * Index of the tab shown when the roots are first loaded, here the first array entry.
     */
    public final static int DEFAULT_TAB_INDEX = 0;

    @BindView(R.id.bottomBar)
    public BottomBar mBottomBar;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);
        initTabs(savedInstanceState);
        initBottomBar();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register call in initBottomBar, which runs on each
        // onCreateView.
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
        super.onDestroyView();
    }

    private void initTabs(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            loadMultipleRootFragment(R.id.fl_tab_container, DEFAULT_TAB_INDEX, TabConfig.fragments);
        } else {
            // 页面重建时复用已存在的子页面
            for (int i = 0; i < TabConfig.fragments.length; i++) {
                // findChildFragment looks each tab up by class, so every tab needs a distinct
                // class for the array to get back the right restored instance.
                TabConfig.fragments[i] = findChildFragment(TabConfig.fragments[i].getClass());
            }
        }
    }

    private void initBottomBar() {
        EventBusActivityScope.getDefault(_mActivity).register(this);

        mBottomBar.addItems(TabConfig.getTabs(_mActivity));

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                LogUtil.warn(TAG, "current===" + position + "," + prePosition);
                showHideFragment(TabConfig.fragments[position], TabConfig.fragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // 通知当前页签被再次点击
                EventBusActivityScope.getDefault(_mActivity).post(new TabSelectedEvent(position));
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back on this root closes the whole activity; returning true marks the press as handled.
        _mActivity.finish();
        return true;
    }

    /**
     * Receives a fragment posted on the activity-scoped bus and starts it on this fragment's
     * stack, so a tab page can open a new page through the bus.
     */
    @Subscribe
    public void startBrotherFragment(SupportFragment target) {
        start(target);
    }

    @Subscribe
    public void startBrotherFragment(SupportFragment target, int launchMode) {
        start(target, launchMode);
    }
}
