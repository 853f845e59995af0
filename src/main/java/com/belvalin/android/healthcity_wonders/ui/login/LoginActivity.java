/*
 * Entry screen that refuses to run unless SignatureChecker accepts the app. Otherwise it hosts a
 * LoginFragment chosen by where the launch came from. initLoginFragment rebuilds the login URL
 * from the saved server and passes any "conversation" or "JPush" bundle on to the fragment, so the
 * fragment can act on it after login. It then starts setup that depends on the privacy choice.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.os.Bundle;
import android.os.Handler;

import butterknife.ButterKnife;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.UrlConfig;
import com.belvalin.android.healthcity_wonders.util.SignatureChecker;
import com.belvalin.android.module.privacy.PrivacyDialogUtils;
import com.belvalin.android.module.utils.ActivityUtils;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SpHelper;
import com.belvalin.android.module.utils.StatusBarHelper;
import com.belvalin.android.module.utils.ToastUtils;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * DESC：登录界面
 */
public class LoginActivity extends SupportActivity {
    private static final String TAG = "LoginActivity";

    private void initLoginFragment() {
        // Defaults to false, which makes LoginFragment show the guide image.
        boolean isLogout = getIntent().getBooleanExtra("isLogout", false);
        UrlConfig.BASE_URL = (String) SpHelper.get(AppApplication.getAppContext(), "serverUrl", UrlConfig.BASE_URL);
        UrlConfig.LOGIN_URL = UrlConfig.BASE_URL + getString(R.string.loginPath);
        LogUtil.warn(TAG, UrlConfig.BASE_URL);

        LoginFragment loginFragment = null;

        Bundle hxBundle = getIntent().getBundleExtra("conversation");
        Bundle jPushBundle = getIntent().getBundleExtra("JPush");

        // A "conversation" bundle wins over a "JPush" bundle when both are present; with neither,
        // a plain login fragment is used.
        if (hxBundle != null) {
            //来自环信
            loginFragment = LoginFragment.newHxInstance(UrlConfig.LOGIN_URL, false, isLogout, hxBundle);
        } else {
            if (jPushBundle != null) {
                //来自极光推送
                LogUtil.warn(TAG, "jPushBundle===" + jPushBundle.toString());
                loginFragment = LoginFragment.newJpushInstance(UrlConfig.LOGIN_URL, false, isLogout, jPushBundle);
            } else {
                //直接创建登录页面
                loginFragment = LoginFragment.newInstance(UrlConfig.LOGIN_URL, false, isLogout);
            }
        }

        loadRootFragment(R.id.fl_container, loginFragment);

        // Only a stored "1" runs the privacy dialog setup; an absent value reads as "0" and skips
        // it, while initOnPrivacyAgreed below runs either way.
        if ("1".equals(SpHelper.get(AppApplication.getAppContext(), "sp_agree_privacy_policy", "0"))) {
            PrivacyDialogUtils.init(this);
        }
        AppApplication.getInstance().initOnPrivacyAgreed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SignatureChecker.isOfficialApp(this)) {
            ToastUtils.showLong(this, "当前APP不是官方正版应用！！！即将退出！");
            // Finishing waits one second so the toast can be seen, and returning here skips
            // setContentView and initLoginFragment.
            new Handler().postDelayed(this::finish, 1000L);
            return;
        }
        StatusBarHelper.setTranslucent(this);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initLoginFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.release(this);
    }

}
