/*
 * Robolectric tests for the wallet SDK facade: initialisation, the launchers that start
 * WalletActivity for a result, WalletActivity's request checks, and WalletUtils. Callback-style
 * calls answer with a Map posted to handler on the main looper; these are collected in replies,
 * and reply idles the looper and takes the newest. Launchers only record an intent on the host's
 * shadow. launched replays that intent into a WalletActivity, which finishes with RESULT_OK and a
 * data map whose returnMsg the tests compare. Most tests call initOk first, because before init
 * queries fail and launchers start nothing.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.belvalin.android.healthcity_wonders.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletSdkTest {
    /**
     * A plain activity that serves both as the Context for initSdk and as the starter whose
     * results the launchers request.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Map> replies = new ArrayList<>();
    /**
     * Every message's obj is taken to be a reply Map and appended in arrival order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add((Map) m.obj));
    private WalletActivity wallet;

    private Map reply() {
        // Replies are posted, not delivered inline, so the main looper must be idled first. If
        // nothing arrived, remove(-1) throws.
        ShadowLooper.idleMainLooper();
        return replies.remove(replies.size() - 1);
    }

    private void initOk() {
        WalletSdk.initSdk("app1", host, handler);
        assertEquals("app1", reply().get("appID"));
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Keys and values alternate, e.g. map("a", "1", "b", "2") gives {a=1, b=2}; an odd count
        // throws at the missing value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Starts WalletActivity with the intent parcelled as on a device; returns its answer's returnMsg. */
    private String answer(Intent started) {
        wallet = Robolectric.buildActivity(WalletActivity.class, TestApp.parcelled(started)).setup().get();
        // Every request in these tests is answered during setup, so the activity must already be
        // finishing with RESULT_OK.
        assertTrue(wallet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        return msg();
    }

    private String msg() {
        // The answer travels as a serializable Map in the "data" extra.
        return (String) ((Map) shadowOf(wallet).getResultIntent().getSerializableExtra("data")).get("returnMsg");
    }

    private String back() {
        // The key must be reported as handled; the message read afterwards is whatever result is
        // now set, which the back key may or may not have replaced.
        assertTrue(wallet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return msg();
    }

    private String launched() {
        return answer(shadowOf(host).getNextStartedActivity());
    }

    private String direct(int type, Map request) {
        // Skips the launchers so a test can send a request map they would not build, such as an
        // empty token or a nested extraMessage; the HashMap copy keeps the extra Serializable.
        return answer(new Intent(host, WalletActivity.class).putExtra("type", type).putExtra("data", new HashMap<>(request)));
    }

    private String bind(String... kv) {
        // Token "tok" is fixed; only the card fields vary.
        WalletSdk.CardLauncher.startBindCard("tok", map(kv), host);
        return launched();
    }

    private String pay(String payAmt, String discountAmt, String payFee) {
        // Only the pay, discount and fee amounts vary; the other arguments stay fixed.
        WalletSdk.TransactionLauncher.startOrderPay("tok", "ic", "tx1", payAmt, discountAmt, payFee,
                "m1", "p1", "20240101", "", "1", map(), host);
        return launched();
    }

    private String trade(boolean deposit, String amount) {
        if (deposit) WalletSdk.TransactionLauncher.startDeposit("1", "app", "mc", map("tranAmt", amount), host);
        else WalletSdk.TransactionLauncher.startWithdraw("1", "app", "mc", map("tranAmt", amount), host);
        return launched();
    }

    // init loads the wallet class and relays its reply; empty appId and calls before init fail
    @Test
    public void init() throws Exception {
        WalletSdk.initSdk("", host, handler);
        // An empty appId fills both the return and the error fields with the same code and
        // message.
        assertEquals(map("returnCode", "999999", "returnMsg", "appId为空", "errorCode", "999999", "errorMsg", "appId为空"), reply());
        WalletSdk.CardLauncher.getUserIDs("u1", handler);
        assertEquals("请先初始化SDK", reply().get("returnMsg"));
        // approveDev reports its failure in errorMsg, where getUserIDs used returnMsg.
        WalletSdk.approveDev("code", "dev", handler);
        assertEquals("请先初始化SDK", reply().get("errorMsg"));
        WalletSdk.TransactionLauncher.startDeposit("1", "app", "mc", map("tranAmt", "1"), host);
        // A launcher called before init starts no activity at all.
        assertNull(shadowOf(host).getNextStartedActivity());

        initOk();
        // A successful init leaves this jar in the host's files directory.
        assertTrue(new File(host.getFilesDir(), "HREWalletSDK_encrypt.jar").exists());
        WalletSdk.CardLauncher.getUserIDs("u1", handler);
        // After init the query reaches the wallet, which in this environment answers that the
        // service is unavailable.
        assertEquals("钱包服务不可用", reply().get("returnMsg"));
    }

    // each launcher starts WalletActivity for result with its type and the wallet's request map
    @Test
    public void launchers() {
        initOk();
        Map<String, String> data = map("cardNo", "6222020000000000");
        WalletSdk.CardLauncher.startBindCard("tok", data, host);
        WalletSdk.CardLauncher.startAddCard("tok", "reg1", data, host);
        WalletSdk.TransactionLauncher.startDeposit("1", "app", "mc", map("tranAmt", "5"), host);
        WalletSdk.TransactionLauncher.startWithdraw("1", "app", "mc", map("tranAmt", "6"), host);
        WalletSdk.TransactionLauncher.startAccountPlain("tok", "ic", data, host);
        pay("100", "0", "0");
        // Each request code maps to a key that must appear in that type's request map; the codes
        // run from 10001 to 10006.
        Map<String, String> keys = map("10001", "extraMessage", "10002", "tradeData", "10003", "tradeData",
                "10004", "interfaceCode", "10005", "personUnionID", "10006", "tradeData");
        for (int i = 0; i < 6; i++) {
            // The loop expects each started intent's request code to equal its "type" extra.
            // Removing the key makes a repeated type fail, and an empty map afterwards shows all
            // six launchers were seen.
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(WalletActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(started.requestCode, started.intent.getIntExtra("type", 0));
            assertTrue(((Map) started.intent.getSerializableExtra("data")).containsKey(keys.remove("" + started.requestCode)));
        }
        assertTrue(keys.isEmpty());
    }

    // WalletActivity's checks; valid requests reach the wallet layout; the back key except in bind card
    @Test
    public void walletActivityChecks() {
        initOk();
        // An account-plain request with an empty access token is rejected before any field check.
        assertEquals("请先验证开发者", direct(WalletSdk.TYPE_ACCOUNT_PLAIN, map("appAccessToken", "")));
        // The limits shown here: a name of at most 21 characters (22 fails), a card number of 6 to
        // 19 digits (5 and 20 fail), an identity number of at most 18 (19 fails), and an 11-digit
        // mobile (12 fails here, 10 below).
        assertEquals("姓名不能超过21个字符", bind("realName", "1234567890123456789012"));
        assertEquals("银行卡号应为6到19位", bind("cardNo", "12345"));
        assertEquals("银行卡号应为6到19位", bind("cardNo", "12345678901234567890"));
        assertEquals("证件号不能超过18位", bind("identity", "1234567890123456789"));
        assertEquals("手机号格式不正确", bind("mobile", "139123456789"));
        // A bind request that already carries a personUnionID and an extraMessage map counts as an
        // account already opened.
        Map<String, Object> bound = new HashMap<>(map("personUnionID", "P1"));
        bound.put("extraMessage", new HashMap<>());
        assertEquals("用户已开户，请勿重复绑卡", direct(WalletSdk.TYPE_BIND_CARD, bound));
        // Adding a card with an empty registration value means no account is open yet.
        WalletSdk.CardLauncher.startAddCard("tok", "", map(), host);
        assertEquals("用户未开户，请先绑卡", launched());
        WalletSdk.CardLauncher.startAddCard("tok", "P1", map("mobile", "1391234567"), host);
        assertEquals("手机号格式不正确", launched());
        assertEquals("金额格式不正确", pay("1.234", "0", "0"));
        // 100.50 minus 10.50 is 90.00, not 89.99, so the amounts disagree; with a fee of 90 below,
        // the same order passes.
        assertEquals("支付金额与优惠金额不符", pay("100.50", "10.50", "89.99"));
        // A deposit of zero is refused, and a non-numeric withdrawal fails the amount format
        // check.
        assertEquals("充值金额不能为0", trade(true, "0.00"));
        assertEquals("金额格式不正确", trade(false, "abc"));

        // These requests pass every check and reach the wallet layout, which answers that the
        // service is unavailable.
        assertEquals("钱包服务不可用", pay("100.50", "10.50", "90"));
        assertEquals("钱包服务不可用", trade(false, "12.5"));
        assertEquals("钱包服务不可用", bind("cardNo", "6222020000000000", "mobile", "13912345678"));
        // After a bind card, the back key leaves that answer in place; after a deposit, it
        // replaces the answer with a user-cancel message.
        assertEquals("钱包服务不可用", back());
        assertEquals("钱包服务不可用", trade(true, "10"));
        assertEquals("用户取消", back());
    }

    // amount format, bitmap Base64 round trip, bad Base64
    @Test
    public void walletUtils() {
        // Accepted amounts include a plain integer, two decimals and a trailing dot; a leading
        // zero, a sign, a missing integer part and three decimals are rejected.
        for (String ok : new String[]{"1000000.35", "0", "12."}) assertTrue(ok, WalletUtils.isValidAmount(ok));
        for (String bad : new String[]{"01", "-1", ".5", "1.234"}) assertFalse(bad, WalletUtils.isValidAmount(bad));
        // An 8×6 all-red bitmap is encoded and decoded again. The size must survive exactly, and
        // the colour only within a margin, since the encoding may be lossy.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Bitmap decoded = WalletUtils.decodeBitmap(WalletUtils.encodeBitmap(bitmap));
        assertEquals(8, decoded.getWidth());
        assertEquals(6, decoded.getHeight());
        int pixel = decoded.getPixel(3, 3);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        // Text that is not Base64 decodes to null instead of throwing.
        assertNull(WalletUtils.decodeBitmap("%%%not base64"));
    }
}
