/*
 * Shows a long or short toast, and does nothing when the context is null or the message is empty.
 */
package com.belvalin.android.module.utils

import android.content.Context
import android.text.TextUtils
import android.widget.Toast

class ToastUtils {

    companion object {
        @JvmStatic
        fun showLong(context: Context?, message: String) {
            if (context == null) return
            // isEmpty is true for null or zero length, so an empty string shows no toast.
            if (!TextUtils.isEmpty(message)) {
                // applicationContext keeps the toast from holding the caller's context.
                Toast.makeText(context.applicationContext, message, Toast.LENGTH_LONG)
                        .show()
            }
        }

        @JvmStatic
        fun showShort(context: Context?, message: String) {
            if (context == null) return
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT)
                        .show()
            }
        }
    }

}
