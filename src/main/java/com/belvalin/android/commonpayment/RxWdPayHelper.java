/*
 * Turns one JSON payment request into an RxJava Observable that starts a checkout payment when
 * subscribed and emits a single JSON result string. The input is parsed into PayRequest, and its
 * channel text is mapped to a WDChannelTypes value. All fields then go to WDPay.reqPayAsync
 * together with a callback. The callback reduces the SDK's result string to a numeric state, emits
 * it, and then completes the stream.
 */
package com.belvalin.android.commonpayment;

import android.content.Context;
import android.util.Log;

import cn.wd.checkout.api.CheckOut;
import cn.wd.checkout.api.WDCallBack;
import cn.wd.checkout.api.WDPay;
import cn.wd.checkout.api.WDPayResult;
import cn.wd.checkout.api.WDReqParams;
import cn.wd.checkout.api.WDResult;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;

public class RxWdPayHelper {

    private final static String TAG = "RxWdPay";

    public static Observable<String> pay(final Context context, String data) {

        // Nothing runs until subscription, and every new subscriber starts its own payment
        // request.
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
                WDCallBack callBack = new WDCallBack() {
                    public void done(WDResult result) {
                        // 1. 表示用户支付成功
                        // -1. 表示用户主动取消支付
                        // 0. 表示其他错误
                        int payStateCode = 0;
                        WDPayResult payResult = (WDPayResult) result;
                        String resultCode = payResult.getResult();
                        Log.i(TAG, "done result=" + resultCode);
                        // Only SUCCESS (1) and CANCEL (-1) change payStateCode; every other case,
                        // including strings not listed here, only logs and leaves it at 0.
                        switch (resultCode) {
                            case "SUCCESS":
                                payStateCode = 1;
                                Log.i(TAG, "用户支付成功~");
                                break;
                            case "FAIL":
                                String errormsg = payResult.getErrMsg();
                                String detailinfo = payResult.getDetailInfo();
                                String info = "支付失败, 原因: " + errormsg + ", " + detailinfo;
                                Log.w(TAG, "info===" + info);
                                break;
                            case "CANCEL":
                                payStateCode = -1;
                                Log.w(TAG, "用户取消支付!");
                                break;
                            case "FAIL_INVALID_PARAMS":
                                Log.e(TAG, "参数不合法造成的支付失败");
                                break;
                            case "FAIL_ERR_FROM_CHANNEL":
                                Log.e(TAG, "从第三方app支付渠道返回的错误信息，原因: " + payResult.getErrMsg());
                                break;
                            case "FAIL_EXCEPTION":
                                Log.e(TAG, "支付过程中的Exception");
                                break;
                            case "WEIXIN_VERSION_ERROR":
                                Log.w(TAG, "针对微信 支付版本错误（版本不支持）");
                                break;
                            case "UNKNOWN_WAY":
                                Log.w(TAG, "未知支付渠道");
                                break;
                            case "RESULT_PAYING_UNCONFIRMED":
                                Log.e(TAG, "表示支付中，未获取确认信息");
                                break;
                            default:
                                Log.e(TAG, "invalid return");
                                break;
                        }
                        // The raw result string is sent along with the code so callers can tell
                        // the zero cases apart; for example a CANCEL result becomes a JSON object
                        // with payStateCode -1 and payBackInfo "CANCEL".
                        HashMap<String, Object> payMap = new HashMap<>();
                        payMap.put("payStateCode", payStateCode);
                        payMap.put("payBackInfo", resultCode);
                        // Emission is skipped once the subscriber has disposed, so a callback that
                        // arrives after disposal does nothing.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(new Gson().toJson(payMap));
                            emitter.onComplete();
                        }
                    }
                };

                // 打开打印开关
                CheckOut.setIsPrint(true);
                CheckOut.setNetworkWay("");

                final Gson gson = new Gson();
                // Parsed by the SerializedName keys declared in PayRequest, not by its field
                // names.
                PayRequest payRequest = gson.fromJson(data, PayRequest.class);
                // Only "alipay", "wepay" and "uppay" select a channel, with "uppay" mapped to
                // uppaydirect_appand; any other text leaves channel null when it is passed on.
                WDReqParams.WDChannelTypes channel = null;
                if ("alipay".equals(payRequest.getChannel())) {
                    channel = WDReqParams.WDChannelTypes.alipay;
                } else if ("wepay".equals(payRequest.getChannel())) {
                    channel = WDReqParams.WDChannelTypes.wepay;
                } else if ("uppay".equals(payRequest.getChannel())) {
                    channel = WDReqParams.WDChannelTypes.uppaydirect_appand;
                }
                // Arguments follow the SDK's positional order: the amount is the long read from
                // "g", the callback URL comes from key "h", and the outcome arrives later through
                // callBack.
                WDPay.reqPayAsync(context, payRequest.getAppId(), payRequest.getOrderNo(),
                        channel, payRequest.getSubMerchantNo(), payRequest.getNotifyUrl(),
                        payRequest.getGoodsDesc(), payRequest.getAmount(), payRequest.getCallbackUrl(),
                        payRequest.getOrderDesc(), null, callBack);
        });

    }

    /**
     * Kept separate from pay, so the checkout SDK is released only when a caller asks for it.
     */
    public static void releasePayServer() {
        WDPay.ReleasePayserver();
    }

}
