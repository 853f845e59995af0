// Stand-in for the WD checkout SDK (cn.wd.checkout.api): request parameter types.
package cn.wd.checkout.api;

public class WDReqParams {

    public enum WDChannelTypes {
        alipay, wepay, uppaydirect_appand
    }
}
