/*
 * Hosts the root MainFragment. Results of requests that the Activity itself started are routed to
 * whichever web page is visible, found by walking the fragment tree from the top of the stack.
 */
package com.belvalin.android.healthcity_wonders.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * DESC：主界面，登录后进入，承载底部页签
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            // This runs only on a fresh start; after recreation the fragment manager restores the
            // root fragment itself.
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 由Activity发起的请求（扫码、测试账号）交给当前显示的网页
        if ((requestCode >> 16) == 0) {
            // Requests started by support fragments carry their index in the upper 16 bits and are
            // delivered to them by super. Only Activity-started codes, with those bits zero, are
            // forwarded here.
            BaseWebviewFragment fragment = findVisibleWebFragment(getSupportFragmentManager());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 栈顶显示的网页：Activity中最后一个未隐藏的页面，或MainFragment中显示的页签
     */
    private static BaseWebviewFragment findVisibleWebFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        // Scans from the most recently added fragment, and the first non-hidden one decides: a web
        // page is returned, and anything else is searched through its child fragments.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (!fragment.isHidden()) {
                if (fragment instanceof BaseWebviewFragment) {
                    return (BaseWebviewFragment) fragment;
                }
                // The child search result is returned as is, null included; earlier siblings are
                // not tried.
                return findVisibleWebFragment(fragment.getChildFragmentManager());
            }
        }
        return null;
    }
}
