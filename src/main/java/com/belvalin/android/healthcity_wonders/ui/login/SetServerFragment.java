/*
 * Lets the user change the server base URL. The text field starts with the current BASE_URL. The
 * button saves the trimmed entry under "serverUrl", rebuilds the derived page URLs and relaunches
 * the app, so every screen starts again from the new server. LoginFragment's settings icon opens
 * this page, and it can be swiped away.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.UrlConfig;
import com.belvalin.android.healthcity_wonders.ui.base.BaseCommonFragment;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SpHelper;
import com.belvalin.android.module.utils.ToastUtils;

public class SetServerFragment extends BaseCommonFragment {

    private Button serverButton;
    private EditText serverEditText;


    private void bindViews(View view) {
        serverButton = view.findViewById(R.id.setserver_btn);
        serverEditText = view.findViewById(R.id.setserver_edittext);
        // Prefilling with the base in effect lets a small edit keep the rest of the address.
        serverEditText.setText(UrlConfig.BASE_URL);
    }

    public static SetServerFragment newInstance() {
        return new SetServerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_server, container, false);
        bindViews(view);
        setListeners();
        // Wrapping the view in the swipe-back container lets the user dismiss this page by
        // swiping, unlike the login page.
        return attachToSwipeBack(view);
    }

    private void setListeners() {
        serverButton.setOnClickListener(v -> {
            // Only surrounding whitespace is removed; an empty entry is saved as is, and each
            // derived URL becomes just its path.
            UrlConfig.BASE_URL = serverEditText.getText().toString().trim();
            LogUtil.warn("setIp", UrlConfig.BASE_URL);
            // LoginActivity, LoginFragment and JpushActivity read this saved value back after the
            // restart.
            SpHelper.put(AppApplication.getAppContext(), "serverUrl", UrlConfig.BASE_URL);
            UrlConfig.LOGIN_URL = UrlConfig.BASE_URL + getString(R.string.loginPath);
            UrlConfig.NAVIGATION_URL = UrlConfig.BASE_URL + getString(R.string.homePath);
            UrlConfig.TREATMENT_URL = UrlConfig.BASE_URL + getString(R.string.treatPath);
            UrlConfig.SELF_TEST_URL = UrlConfig.BASE_URL + getString(R.string.tzPath);
            UrlConfig.PERSONAL_URL = UrlConfig.BASE_URL + getString(R.string.personPath);
            ToastUtils.showShort(getContext(), "设置成功！正在重新打开...");
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (intent != null) {
                    // The launcher entry starts with FLAG_ACTIVITY_CLEAR_TOP and the current
                    // activity finishes, so the app reopens from its start screen; with no launch
                    // intent it only closes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                activity.finish();
            }
        });
    }
}
