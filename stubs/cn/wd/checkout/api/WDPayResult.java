// Stand-in for the WD checkout SDK (cn.wd.checkout.api): the result of a payment request.
package cn.wd.checkout.api;

public class WDPayResult extends WDResult {

    private final String result;
    private final String errMsg;
    private final String detailInfo;

    WDPayResult(String result, String errMsg, String detailInfo) {
        this.result = result;
        this.errMsg = errMsg;
        this.detailInfo = detailInfo;
    }

    public String getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getDetailInfo() {
        return detailInfo;
    }
}
