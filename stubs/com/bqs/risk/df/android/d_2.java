// Stand-in for the BQS risk-control SDK (com.bqs.risk.df.android): the token listener.
package com.bqs.risk.df.android;

public interface d_2 {

    void onSuccess(String blackBox);

    void onFailure(String errorCode, String errorMsg);
}
