/*
 * Turns a check's error key into the failure map returned to wallet callers. Each key constant
 * indexes a fixed Chinese message in MESSAGES. of copies that message into a new map and sets both
 * returnCode and errorCode to WalletSdk.FAILURE_CODE, so callers reading either pair of fields see
 * the same failure.
 */
package com.torvenor.walletsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Failure maps for the checks in WalletActivity, in the same shape as the other failure maps of
 * this SDK. of returns null for a string that is not one of the keys below, null included.
 */
public class ErrorResults {

    public static final String REAL_NAME_TOO_LONG = "REAL_NAME_TOO_LONG";
    public static final String CARD_NO_INVALID = "CARD_NO_INVALID";
    public static final String IDENTITY_TOO_LONG = "IDENTITY_TOO_LONG";
    public static final String MOBILE_INVALID = "MOBILE_INVALID";
    public static final String UNION_ID_EXISTS = "UNION_ID_EXISTS";
    public static final String UNION_ID_MISSING = "UNION_ID_MISSING";
    public static final String AMOUNT_INVALID = "AMOUNT_INVALID";
    public static final String PAY_AMOUNT_MISMATCH = "PAY_AMOUNT_MISMATCH";
    public static final String DEPOSIT_AMOUNT_ZERO = "DEPOSIT_AMOUNT_ZERO";
    public static final String WITHDRAW_AMOUNT_ZERO = "WITHDRAW_AMOUNT_ZERO";

    /**
     * An empty personUnionID: the user has no wallet account yet and binds the card in the wallet
     * layout.
     */
    public static final String UNION_ID_MARKER = "";

    /**
     * Filled once by the static initializer below and only read after that, by of.
     */
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(REAL_NAME_TOO_LONG, "姓名不能超过21个字符");
        MESSAGES.put(CARD_NO_INVALID, "银行卡号应为6到19位");
        MESSAGES.put(IDENTITY_TOO_LONG, "证件号不能超过18位");
        MESSAGES.put(MOBILE_INVALID, "手机号格式不正确");
        MESSAGES.put(UNION_ID_EXISTS, "用户已开户，请勿重复绑卡");
        MESSAGES.put(UNION_ID_MISSING, "用户未开户，请先绑卡");
        MESSAGES.put(AMOUNT_INVALID, "金额格式不正确");
        MESSAGES.put(PAY_AMOUNT_MISMATCH, "支付金额与优惠金额不符");
        MESSAGES.put(DEPOSIT_AMOUNT_ZERO, "充值金额不能为0");
        MESSAGES.put(WITHDRAW_AMOUNT_ZERO, "提现金额不能为0");
    }

    public static HashMap of(String key) {
        String message = MESSAGES.get(key);
        if (message == null) {
            return null;
        }
        // A new map on every call, so a caller may add to or change its result without affecting
        // another caller's map.
        HashMap<String, String> map = new HashMap<>();
        map.put("returnCode", WalletSdk.FAILURE_CODE);
        map.put("returnMsg", message);
        map.put("errorCode", WalletSdk.FAILURE_CODE);
        map.put("errorMsg", message);
        return map;
    }
}
