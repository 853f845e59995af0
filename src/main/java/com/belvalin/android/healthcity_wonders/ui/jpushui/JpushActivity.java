/*
 * Opens the page that a push notification points to. onCreate rebuilds the shared login URL from
 * the saved "serverUrl" preference and reads the "JPush" bundle that LoginFragment forwards after
 * login. It then digs a url out of the bundle's nested JSON extra and hosts a JpushWebFragment for
 * that url in fl_container. Any missing or malformed part of the extra leaves the url as an empty
 * string instead of failing the activity.
 */
package com.belvalin.android.healthcity_wonders.ui.jpushui;

import android.os.Bundle;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.UrlConfig;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SpHelper;

import java.util.Set;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DESC：极光推送消息页面
 */
public class JpushActivity extends SwipeBackActivity {

    private JpushWebFragment webFragment;

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush);
        // When no server has been saved, the current BASE_URL is kept, so LOGIN_URL is always
        // rebuilt from whichever base is in effect.
        UrlConfig.BASE_URL = (String) SpHelper.get(AppApplication.getAppContext(), "serverUrl", UrlConfig.BASE_URL);
        UrlConfig.LOGIN_URL = UrlConfig.BASE_URL + getString(R.string.loginPath);
        LogUtil.warn("myip", UrlConfig.BASE_URL);

        Bundle jpushBundle = getIntent().getBundleExtra("JPush");
        LogUtil.info("jpushBundle===" + jpushBundle);

        if (jpushBundle != null) {
            Set<String> keySet = jpushBundle.keySet();
            for (String key : keySet) {
                // Values that are not strings log as null, because Bundle.getString returns null
                // for another type.
                LogUtil.warn("BundleContent", "Key=" + key + ", content=" + jpushBundle.getString(key));
            }
        }

        String url ="";
        if (jpushBundle != null) {
            String extra = jpushBundle.getString("cn.jpush.android.EXTRA", "");
            LogUtil.warn("extra===", extra + "---");
            try {
                // The extra is JSON whose "androidNotification extras key" value is itself a JSON
                // string, so it is parsed twice; {"androidNotification extras
                // key":"{\"params\":{\"url\":\"u\"}}"} yields url "u". A missing extra defaults to
                // "", which throws here and is caught.
                JSONObject extraJson = new JSONObject(extra);
                String extraStr = extraJson.getString("androidNotification extras key");
                LogUtil.warn("extraStr===", extraStr + "---");
                JSONObject params = new JSONObject(extraStr).getJSONObject("params");
                LogUtil.warn("params===", params.toString() + "---");
                url = params.getString("url");
                LogUtil.warn("url===", url + "---");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // On recreation the fragment framework restores the existing fragment, so a new root is
        // loaded only on first creation.
        if (savedInstanceState == null) {
            webFragment = JpushWebFragment.newInstance(url, false);
            loadRootFragment( R.id.fl_container, webFragment);
        }
    }


}
