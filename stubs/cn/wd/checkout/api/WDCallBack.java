// Stand-in for the WD checkout SDK (cn.wd.checkout.api): the payment callback.
package cn.wd.checkout.api;

public interface WDCallBack {

    void done(WDResult result);
}
