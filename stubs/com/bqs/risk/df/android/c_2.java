// Stand-in for the BQS risk-control SDK (com.bqs.risk.df.android): the set-up listener.
package com.bqs.risk.df.android;

public interface c_2 {

    void a(boolean rootFlag, boolean simulatorFlag, boolean hookFlag);

    void onFailure(String errorCode, String errorMsg);

    void onSuccess(String blackBox);
}
