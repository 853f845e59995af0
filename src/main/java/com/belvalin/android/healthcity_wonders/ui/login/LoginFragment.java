/*
 * Login page fragment built on the shared web-view base. A factory packs the login URL, the flags
 * and an optional push or conversation bundle into arguments, and onCreate unpacks them into the
 * base fields. onCreateView shows a guide image for three seconds, registers on the
 * activity-scoped event bus and rebuilds every server URL from the saved "serverUrl". loadWebview
 * loads the login page, and once the base class reports the move to home, a stored push bundle is
 * handed to JpushActivity. onDestroy undoes the registration and the timer.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.OnClick;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.UrlConfig;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushActivity;
import com.belvalin.android.module.utils.ImageUtils;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SpHelper;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * DESC：登录界面Fragment
 */
public class LoginFragment extends BaseWebviewFragment {

    /**
     * Created on every onCreateView and cancelled in onDestroy, so its onFinish cannot touch
     * imgGuide after the fragment is gone.
     */
    CountDownTimer countDownTimer;

    public static LoginFragment newInstance(String url, boolean hasNavigation, boolean isLogout) {
        final LoginFragment fragment = new LoginFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        //首页是否有导航栏
        bundle.putBoolean("hasNavigation", hasNavigation);
        //是否退出登录
        bundle.putBoolean("LOGINOUT", isLogout);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same arguments as newInstance, plus the push bundle under "JPUSHBUNDLE", which
     * onHomeNavigated later forwards to JpushActivity.
     */
    public static LoginFragment newJpushInstance(String url,
                                                 boolean hasNavigation,
                                                 boolean isLogout,
                                                 Bundle bundle) {
        final LoginFragment fragment = new LoginFragment();
        final Bundle args = new Bundle();
        args.putString("URL", url);

        //首页是否有导航栏
        args.putBoolean("hasNavigation", hasNavigation);

        //是否退出登录
        args.putBoolean("LOGINOUT", isLogout);

        args.putBundle("JPUSHBUNDLE", bundle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same arguments as newInstance, plus the conversation bundle under "HXBUNDLE".
     */
    public static LoginFragment newHxInstance(String url,
                                              boolean hasNavigation,
                                              boolean isLogout,
                                              Bundle bundle) {
        final LoginFragment fragment = new LoginFragment();
        final Bundle args = new Bundle();
        args.putString("URL", url);

        //首页是否有导航栏
        args.putBoolean("hasNavigation", hasNavigation);

        //是否退出登录
        args.putBoolean("LOGINOUT", isLogout);

        args.putBundle("HXBUNDLE", bundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
            loginOut = getArguments().getBoolean("LOGINOUT");
            // Only the matching factory stores these keys, so an absent bundle comes back null and
            // the null check in onHomeNavigated skips the push page.
            jpushBundle = getArguments().getBundle("JPUSHBUNDLE");
            hxBundle = getArguments().getBundle("HXBUNDLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ivSettings.setVisibility(View.VISIBLE);
        // The check stops a second view creation from registering the same subscriber twice, which
        // the event bus rejects.
        if (!EventBusActivityScope.getDefault(_mActivity).isRegistered(this)) {
            EventBusActivityScope.getDefault(_mActivity).register(this);
        }
        // A logout return skips showing the guide, but the timer below still runs and its onFinish
        // still hides the image.
        if (!loginOut) {
            //从登录的显示启动页
            imgGuide.setVisibility(View.VISIBLE);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ImageUtils.loadImage(activity, imgGuide, R.drawable.guide);
            }
        }

        // 3秒后，隐藏guide页面
        countDownTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Animation animation = AnimationUtils.loadAnimation(AppApplication.getAppContext(), R.anim.translate_out_from_right);
                imgGuide.setAnimation(animation);
                imgGuide.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
        // Runs each time the view is built, so the static URLs match the saved server, including
        // one just changed in SetServerFragment.
        setServiceUrl();
        setSwipeBackEnable(false);
        return view;
    }

    /**
     * Reads the saved server, falling back to the current BASE_URL, and appends each path resource
     * to it; with base B, LOGIN_URL becomes B followed by the loginPath string.
     */
    private void setServiceUrl() {
        String baseUrl = (String) SpHelper.get(AppApplication.getAppContext(), "serverUrl", UrlConfig.BASE_URL);
        UrlConfig.BASE_URL = baseUrl;
        UrlConfig.LOGIN_URL = baseUrl + getString(R.string.loginPath);
        LogUtil.warn("login====setServiceUrl", UrlConfig.LOGIN_URL);

        UrlConfig.NAVIGATION_URL = baseUrl + getString(R.string.homePath);
        UrlConfig.TREATMENT_URL = baseUrl + getString(R.string.treatPath);
        UrlConfig.MEASUREMENT_URL = baseUrl + getString(R.string.healthPath);
        UrlConfig.SELF_TEST_URL = baseUrl + getString(R.string.tzPath);
        UrlConfig.PERSONAL_URL = baseUrl + getString(R.string.personPath);
    }

    /**
     * 跳转（启动）到设置服务器地址的fragment页面
     */
    @OnClick(R.id.ivSettings)
    void openSetServerFragment(View view) {
        start(SetServerFragment.newInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Receives any ISupportFragment posted on this activity's event bus and pushes it onto the
     * stack from this fragment.
     */
    @Subscribe
    public void startBrotherFragment(ISupportFragment targetFragment) {
        start(targetFragment);
    }

    @Override
    public void loadWebview() {
        LogUtil.warn("login====loadWebview", UrlConfig.LOGIN_URL);
        // Reads the static LOGIN_URL, so it loads whatever setServiceUrl or SetServerFragment last
        // wrote.
        webView.loadUrl(UrlConfig.LOGIN_URL);
    }

    @Override
    protected void registerGotoHomeHandler() {
        super.registerGotoHomeHandler();
    }

    @Override
    protected void onHomeNavigated() {
        super.onHomeNavigated();
        // The bundle goes out under "JPush", the key JpushActivity reads, so a notification tapped
        // before login opens its page after home is reached.
        if (jpushBundle != null) {
            startActivity(new Intent(AppApplication.getAppContext(), JpushActivity.class).putExtra("JPush", jpushBundle));
        }
    }
}
