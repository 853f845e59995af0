// Stand-in for the BQS risk-control SDK (com.bqs.risk.df.android): the entry point. The risk
// service is not reachable here, so set-up answers onFailure through both listeners.
package com.bqs.risk.df.android;

import android.content.Context;

public class a {

    private static c_2 setupListener;
    private static d_2 tokenListener;

    public static void b(c_2 listener) {
        setupListener = listener;
    }

    public static void b(d_2 listener) {
        tokenListener = listener;
    }

    public static void a(Context context, b parameters) {
        if (setupListener != null) {
            setupListener.onFailure("-1", "风控服务不可用");
        }
        if (tokenListener != null) {
            tokenListener.onFailure("-1", "风控服务不可用");
        }
    }
}
