/*
 * Shows a native confirmation of an earlier consent, driven by two shared-preference flags. The
 * shown flag is set only on "agree", so after a decline the dialog appears again on the next init
 * call.
 */
package com.belvalin.android.module.privacy;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.belvalin.android.module.utils.SpHelper;

/**
 * Native confirmation of the privacy policy the user agreed to on the web page, shown once.
 * Declining withdraws the consent ("sp_agree_privacy_policy" = "0") and closes the screen.
 */
public class PrivacyDialogUtils {
    private static final String KEY_CONSENT = "sp_agree_privacy_policy";
    private static final String KEY_DIALOG_SHOWN = "sp_privacy_dialog_shown";

    public static void init(Activity activity) {
        // "1" is written only by the agree button; any other stored value, or none, shows the
        // dialog.
        if ("1".equals(SpHelper.get(activity, KEY_DIALOG_SHOWN, ""))) {
            return;
        }
        // The dialog cannot be cancelled, so the user must press one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("您已同意《隐私政策》。我们仅在提供服务所需的范围内收集和使用您的个人信息。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> SpHelper.put(activity, KEY_DIALOG_SHOWN, "1"))
                .setNegativeButton("不同意", (dialog, which) -> {
                    // Declining overwrites the consent flag with "0" and closes the calling
                    // activity.
                    SpHelper.put(activity, KEY_CONSENT, "0");
                    activity.finish();
                })
                .show();
    }
}
