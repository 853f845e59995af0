/*
 * Runs one of three small demos chosen by name: an HTTP GET through the module's Retrofit client
 * against a local mock server, the secure number keyboard attached to a text field, and a wallet
 * deposit handed from a host activity to WalletActivity. Each demo builds its own Robolectric
 * activity or server and prints what happened to standard output rather than asserting. The demos
 * share no state with each other and can run in any order, but each expects to run inside a
 * Robolectric test, where the main looper is idled by hand.
 */
package com.belvalin.android.healthcity_wonders;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.android.module.ModuleManager;
import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.module.http.RetrofitHelper;
import com.torvenor.walletsdk.WalletActivity;
import com.torvenor.walletsdk.WalletSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import app.keyboard.KeyboardListener;
import app.keyboard.ResourceUtils;
import app.keyboard.SecureKeyboardDialog;
import retrofit2.http.GET;

import static org.robolectric.Shadows.shadowOf;

/** The short examples of the library parts, run by StartTest with -Dpart=NAME. */
final class Examples {

    /**
     * StartTest calls this only with a non-empty name. Any name other than the three below fails
     * with IllegalArgumentException, so a mistyped -Dpart stops the test instead of silently
     * falling back.
     */
    static void run(String part) throws Exception {
        switch (part) {
            case "http": http(); return;
            case "keyboard": keyboard(); return;
            case "wallet": wallet(); return;
            default: throw new IllegalArgumentException("no example named " + part);
        }
    }

    /**
     * Retrofit resolves the relative path against the base URL given to ModuleManager. Because
     * that base ends in "/", the server sees GET /news/latest.
     */
    interface NewsApi {
        @GET("news/latest") Observable<Map<String, Object>> latest();
    }

    /** The module's HTTP client against a server on 127.0.0.1: a GET whose JSON comes back as a map. */
    private static void http() throws Exception {
        // Exactly one response is queued, so the single latest() call is the only request the
        // server can answer.
        MockWebServer server = new MockWebServer();
        // Raising the level to WARNING hides MockWebServer's per-request INFO lines, so only the
        // demo's own prints and the HttpLogger entry appear.
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"title\":\"社区义诊\",\"count\":2}"));
        // Port 0 lets the system pick a free port; binding to the literal loopback address keeps
        // the server off other interfaces.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The host is forced to the same literal address the server is bound to, so the client
        // never resolves a host name.
        String base = server.url("/").newBuilder().host("127.0.0.1").build().toString();
        // Routes android.util.Log output to stdout only for the duration of the call. It is reset
        // to null afterwards so later demos and tests stay quiet.
        ShadowLog.stream = System.out; // shows HttpLogger's entry (debug on)
        // The base URL and debug flag reach the HTTP client only through this init, so it must
        // happen before RetrofitHelper creates the service.
        ModuleManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new ConfigOption().setDebug(true).setBaseUrl(base));
        // blockingFirst waits for the one emission, which is the JSON body decoded into a map.
        Map<String, Object> news = RetrofitHelper.getInstance().createService(NewsApi.class).latest().blockingFirst();
        ShadowLog.stream = null;
        // takeRequest returns the request the server recorded, which shows the actual request line
        // sent.
        System.out.println("[http] " + server.takeRequest().getRequestLine() + " on " + base + " -> " + news);
        server.shutdown();
    }

    /** The secure number keyboard on a field: focusing shows it, keys type, the listener reports each step. */
    private static void keyboard() {
        // setup() drives the activity through create, start and resume, so it has a window the
        // dialog can attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        // A dynamic proxy stands in for the listener: whatever method the keyboard calls is
        // printed with its first argument and returns null.
        KeyboardListener listener = (KeyboardListener) Proxy.newProxyInstance(Examples.class.getClassLoader(),
                new Class[]{KeyboardListener.class}, (proxy, method, args) -> {
                    System.out.println("[keyboard] listener " + method.getName() + "(\"" + args[0] + "\")");
                    return null;
                });
        // The numeric and boolean constructor arguments are passed as they stand. The listener
        // receives the keyboard's reports.
        SecureKeyboardDialog dialog = new SecureKeyboardDialog(activity, 1, true, 6, listener);
        dialog.setTitleText("请输入支付密码");
        dialog.attachTo(field);
        field.requestFocus();
        // Focusing the field only posts work to the main looper; idling runs it, so the dialog is
        // showing before its views are looked up.
        ShadowLooper.idleMainLooper();
        StringBuilder keys = new StringBuilder();
        // Looks up each key button by its resource name, union_keyboard_btn_0 to
        // union_keyboard_btn_9, and appends its label, so the printout shows which label each id
        // carries.
        for (int i = 0; i <= 9; i++) keys.append(((Button) dialog.findViewById(ResourceUtils.getViewId(activity, "union_keyboard_btn_" + i))).getText());
        System.out.println("[keyboard] shown: " + dialog.isShowing() + ", keys 0-9 labelled " + keys);
        // On Java 8 and later, split("") yields "2", "0", "2", "4" with no leading empty string.
        // Keys are found by label through TestApp.key rather than by id, so the taps work however
        // the labels are laid out.
        for (String label : "2024".split("")) {
            TestApp.key(dialog, label).performClick();
            System.out.println("[keyboard] tapped " + label + ", the field shows \"" + field.getText() + "\"");
        }
        // Confirm is found by its R id; the print that follows shows whether confirming closed the
        // dialog.
        dialog.findViewById(R.id.union_keyboard_btn_confirm).performClick();
        System.out.println("[keyboard] confirmed, shown: " + dialog.isShowing());
    }

    /** The host app's part of the wallet SDK: init with a reply handler, a deposit, WalletActivity's answer. */
    private static void wallet() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The handler runs on the main looper, so the SDK's init reply is delivered only once that
        // looper is idled below.
        WalletSdk.initSdk("app1", host, new Handler(Looper.getMainLooper(), message -> {
            System.out.println("[wallet] init reply " + message.obj);
            return true;
        }));
        ShadowLooper.idleMainLooper();
        Map<String, String> trade = new HashMap<>();
        trade.put("tranAmt", "50.00");
        // The deposit is launched from the host and appears as an activity started for result,
        // which the next line pops from the host's shadow.
        WalletSdk.TransactionLauncher.startDeposit("1", "app", "contract-1", trade, host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        System.out.println("[wallet] startDeposit started " + started.intent.getComponent().getShortClassName()
                + " for request " + started.requestCode + " with " + started.intent.getSerializableExtra("data"));
        // The intent goes through a Parcel first, so WalletActivity reads its extras as they would
        // arrive on a device. Its result code and data are then read from its shadow.
        Activity wallet = Robolectric.buildActivity(WalletActivity.class, TestApp.parcelled(started.intent)).setup().get();
        System.out.println("[wallet] WalletActivity finished: " + wallet.isFinishing() + ", result code "
                + shadowOf(wallet).getResultCode() + ", data " + shadowOf(wallet).getResultIntent().getSerializableExtra("data"));
    }
}
