// Stand-in for the wallet core com.torvenor.wallet.HREWalletSDK (shipped encrypted in the asset
// HREWalletSDK_encrypt.jar and reached by WalletSdk through reflection). It is a billing service,
// so this one is plain: it builds the request maps from the launcher arguments, answers init and
// developer approval with a failure map (the wallet service is not reachable) and ends every wallet
// layout unpaid through WalletActivity.finishWithResult.
package com.torvenor.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.torvenor.walletsdk.WalletActivity;
import com.torvenor.walletsdk.WalletSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HREWalletSDK {

    private static final String UNREACHABLE = "钱包服务不可用";

    public static void initCrashLog(Context context) {
        // No crash log service behind this stand-in.
    }

    public static void initWithAppID(String appId, Context context, Handler handler) {
        HashMap<String, String> result = failure(UNREACHABLE);
        result.put("appID", appId);
        reply(handler, result);
    }

    public static void approveDev(String appSecurityCode, String deviceId, Handler handler) {
        reply(handler, failure(UNREACHABLE));
    }

    public static void getUserIDs(String personUnionID, Handler handler) {
        reply(handler, failure(UNREACHABLE));
    }

    public static ConcurrentHashMap bindCard(String userWithdrawalAccessToken, Map data) {
        ConcurrentHashMap<String, Object> request = new ConcurrentHashMap<>();
        request.put("userWithdrawalAccessToken", userWithdrawalAccessToken);
        request.put("extraMessage", new HashMap(data));
        return request;
    }

    public static ConcurrentHashMap addCard(String userWithdrawalAccessToken, String userRegId, Map data) {
        ConcurrentHashMap request = bindCard(userWithdrawalAccessToken, data);
        request.put("personUnionID", userRegId);
        return request;
    }

    public static ConcurrentHashMap accountPlain(String userWithdrawalAccessToken, String interfaceCode, Map data) {
        ConcurrentHashMap request = bindCard(userWithdrawalAccessToken, data);
        request.put("interfaceCode", interfaceCode);
        return request;
    }

    public static ConcurrentHashMap deposits(String type, String opTerminal, String merchantContract, Map data) {
        ConcurrentHashMap<String, Object> request = new ConcurrentHashMap<>();
        request.put("type", type);
        request.put("opTerminal", opTerminal);
        request.put("merchantContract", merchantContract);
        request.put("tradeData", new HashMap(data));
        return request;
    }

    public static ConcurrentHashMap withdraw(String type, String opTerminal, String merchantContract, Map data) {
        return deposits(type, opTerminal, merchantContract, data);
    }

    public static ConcurrentHashMap orderPay(String userWithdrawalAccessToken, String interfaceCode,
            String externalTxId, String payAmt, String discountAmt, String payFee, String merId,
            String pmtTxId, String orderTime, String otData, String orderType, Map data) {
        HashMap<String, Object> trade = new HashMap<>(data);
        trade.put("externalTxId", externalTxId);
        trade.put("payAmt", payAmt);
        trade.put("discountAmt", discountAmt);
        trade.put("payFee", payFee);
        trade.put("merId", merId);
        trade.put("pmtTxId", pmtTxId);
        trade.put("orderTime", orderTime);
        trade.put("otData", otData);
        trade.put("orderType", orderType);
        ConcurrentHashMap<String, Object> request = new ConcurrentHashMap<>();
        request.put("userWithdrawalAccessToken", userWithdrawalAccessToken);
        request.put("interfaceCode", interfaceCode);
        request.put("tradeData", trade);
        return request;
    }

    public static void initWalletLayout(Activity activity, ConcurrentHashMap requestData, Integer action) {
        ((WalletActivity) activity).finishWithResult(failure(UNREACHABLE));
    }

    public static void initOpenWalletLayout(Activity activity, ConcurrentHashMap requestData) {
        ((WalletActivity) activity).finishWithResult(failure(UNREACHABLE));
    }

    /**
     * The back key in a wallet layout leaves the wallet: the flow ends cancelled.
     */
    public static void walletBackPressed(Activity activity) {
        ((WalletActivity) activity).finishWithResult(failure("用户取消"));
    }

    public static void putDataToLayout(Integer code, Intent data) {
        // Results for a wallet layout; the stand-in's layouts have already ended.
    }

    private static HashMap<String, String> failure(String message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("returnCode", WalletSdk.FAILURE_CODE);
        map.put("returnMsg", message);
        map.put("errorCode", WalletSdk.FAILURE_CODE);
        map.put("errorMsg", message);
        return map;
    }

    private static void reply(Handler handler, HashMap<String, String> result) {
        Message message = handler.obtainMessage();
        message.obj = result;
        handler.sendMessage(message);
    }
}
