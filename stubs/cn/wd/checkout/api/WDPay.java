// Stand-in for the WD checkout SDK (cn.wd.checkout.api). It is a billing service, so this one is
// plain: a request with a missing channel, appId or order number or an amount <= 0 is answered
// FAIL_INVALID_PARAMS, any other request FAIL (unpaid). Only a test's own call to answerForTest
// makes the next valid request answer otherwise (e.g. SUCCESS).
package cn.wd.checkout.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class WDPay {

    private static final String TAG = "WDPay";

    private static String testAnswer;

    /**
     * Test-only: the next valid request is answered with this result instead of FAIL.
     */
    public static void answerForTest(String result) {
        testAnswer = result;
    }

    public static void reqPayAsync(Context context, String appId, String orderNo,
            WDReqParams.WDChannelTypes channel, String subMerchantNo, String notifyUrl,
            String goodsDesc, long amount, String callbackUrl, String orderDesc,
            Map<String, String> extras, WDCallBack callBack) {
        if (CheckOut.isPrint) {
            Log.i(TAG, "reqPayAsync appId=" + appId + " orderNo=" + orderNo + " channel=" + channel
                    + " amount=" + amount);
        }
        WDPayResult result;
        if (channel == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(orderNo) || amount <= 0) {
            result = new WDPayResult("FAIL_INVALID_PARAMS", "参数不合法", "channel, appId, orderNo and amount > 0 are required");
        } else if (testAnswer != null) {
            result = new WDPayResult(testAnswer, "", "");
            testAnswer = null;
        } else {
            result = new WDPayResult("FAIL", "支付服务不可用", "no payment channel is reachable");
        }
        callBack.done(result);
    }

    public static void ReleasePayserver() {
        testAnswer = null;
    }
}
