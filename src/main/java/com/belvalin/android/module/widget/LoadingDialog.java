/*
 * Covers the screen with a modal spinner while work runs. Code must call dismiss to close it,
 * because back presses and outside touches do not.
 */
package com.belvalin.android.module.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A dialog that only shows a spinning ProgressBar; it cannot be cancelled by the user.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
