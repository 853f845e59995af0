/*
 * Robolectric tests of the app shell, from start-up through login, tabs, logout and push.
 * Fragments run inside Host, a SupportActivity whose root fragment is set through a static field
 * before each launch. Every started activity is kept in open and driven to destroy after the test.
 * Preferences are read through sp, and TestApp helpers point pages at a local server and report
 * the URLs a WebView loaded and the bridge messages it sent.
 */
package com.belvalin.android.healthcity_wonders;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import com.belvalin.android.healthcity_wonders.event.MessageEvent;
import com.belvalin.android.healthcity_wonders.sdk.SdkInitializer;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginFragment;
import com.belvalin.android.healthcity_wonders.ui.login.SetServerFragment;
import com.belvalin.android.healthcity_wonders.ui.main.HomeFragment;
import com.belvalin.android.module.BaseModuleApplication;
import com.belvalin.android.module.entity.eventbus.TabSelectedEvent;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SpHelper;
import com.belvalin.android.module.widget.BottomBar;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.concurrent.TimeUnit;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.Recording.class)
public class AppShellTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> open = new ArrayList<>();

    public static class Host extends SupportActivity {
        /**
         * Static because Robolectric builds the activity itself. host sets it just before each
         * launch.
         */
        static ISupportFragment root;

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setContentView(R.layout.activity_login);
            loadRootFragment(R.id.fl_container, root);
        }
    }

    public static class Sink {
        /**
         * Catches every event type posted to the bus it is registered on, in post order.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(Object e) {
            got.add(e);
        }
    }

    @After
    public void close() {
        // Drives each started activity through pause, stop and destroy, in the order they were
        // started.
        for (ActivityController<?> c : open) c.pause().stop().destroy();
    }

    <T extends Activity> T start(Class<T> cls, Intent i) {
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        open.add(c);
        return c.get();
    }

    Host host(ISupportFragment root) {
        Host.root = root;
        return start(Host.class, null);
    }

    static Fragment top(FragmentActivity a) {
        List<Fragment> f = a.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list, taken as the page on top.
        return f.get(f.size() - 1);
    }

    static BaseWebviewFragment tab(int i) {
        // TabConfig.fragments holds the main screen's pages by tab index, 0 to 3.
        return (BaseWebviewFragment) TabConfig.fragments[i];
    }

    String sp(String key) {
        // The "?" default tells a key that was never written apart from a stored empty string.
        return (String) SpHelper.get(app, key, "?");
    }

    static void tabIs(BottomBar bar, int i, String title, int icon, int color) {
        TextView t = bar.getItem(i).findViewById(R.id.module_bottom_tab_title);
        ImageView v = bar.getItem(i).findViewById(R.id.module_bottom_tab_icon);
        assertEquals(title, t.getText().toString());
        // Robolectric's drawable shadow records the resource id an image was loaded from, so the
        // exact selected or unselected icon is checked.
        assertEquals(icon, shadowOf(v.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(t.getContext(), color), t.getCurrentTextColor());
    }

    static int bg(View v) {
        // Expects a plain ColorDrawable background; a value of 0 means fully transparent.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    void dispatch(UMessage m) {
        // Hands the message straight to the push agent, then idles the main looper so handlers
        // posted there run before the caller asserts.
        PushAgent.getInstance(app).dispatch(m);
        ShadowLooper.idleMainLooper();
    }

    // start sets up the module config, LeakCanary, screen-off cookie clearing; consent adds the push handler
    @Test
    public void appStart() throws Exception {
        // The app's and the module's static accessors must all return the one test Application,
        // and the module's base URL must equal UrlConfig.BASE_URL.
        assertSame(app, AppApplication.getAppContext());
        assertSame(app, AppApplication.getInstance());
        assertSame(app, BaseModuleApplication.getContext());
        assertEquals(UrlConfig.BASE_URL, BaseModuleApplication.getBaseUrl());
        assertNotNull(AppApplication.getRefWatcher(app));
        SpHelper.put(app, "cookie", "sid=1");
        // A screen-off broadcast clears the stored cookie. Getting "" rather than "?" shows the
        // key was written empty, not removed.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals("", sp("cookie"));

        Sink sink = new Sink();
        EventBus.getDefault().register(sink);
        UMessage m = new UMessage(new JSONObject());
        dispatch(m);
        // Before consent, no push handler is registered, so nothing reaches the bus.
        assertTrue(sink.got.isEmpty());
        SpHelper.put(app, "sp_agree_privacy_policy", "1");
        ((AppApplication) app).onCreate();
        // Registration may finish off the main thread, so the message is dispatched again every 20
        // ms, up to 100 times (about 2 s), until the sink gets an event.
        for (int i = 0; i < 100 && sink.got.isEmpty(); i++) {
            Thread.sleep(20);
            dispatch(m);
        }
        EventBus.getDefault().unregister(sink);
        MessageEvent e = (MessageEvent) sink.got.get(0);
        assertEquals(MessageConstants.NEW_MESSAGE_ACTION, e.getType());
        assertSame(m, e.getMessage());
    }

    // login page shows the guide for 3 s, loads the login URL, gets initLoginInfo; settings icon opens server setting
    @Test
    public void loginPage() throws Exception {
        TestApp.pointAtLocalServer();
        // Even entries are field names in the initLoginInfo data; odd entries are the preference
        // keys those fields are read from. Each key holds its field name plus "1", e.g. userName
        // holds "username1".
        String[] k = {"username", "userName", "password", "password", "isAutoLogin", "isAutoLogin", "isSavaPass", "isSavePass"};
        for (int i = 0; i < k.length; i += 2) SpHelper.put(app, k[i + 1], k[i] + "1");
        Host h = host(LoginFragment.newInstance(UrlConfig.LOGIN_URL, false, false));
        View guide = h.findViewById(R.id.img_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The first URL loaded is the login page on the local server; the second is the bridge
        // call that carries the stored login fields.
        List<String> u = TestApp.urls(((BaseWebviewFragment) top(h)).webView);
        assertEquals(TestApp.SERVER + UrlConfig.LOGIN_PAGE, u.get(0));
        JSONObject m = TestApp.sent(u.get(1));
        assertEquals("initLoginInfo", m.getString("handlerName"));
        JSONObject d = new JSONObject(m.getString("data"));
        for (int i = 0; i < k.length; i += 2) assertEquals(k[i] + "1", d.getString(k[i]));
        // Moving the main looper's clock forward 3 s fires the timer that hides the guide.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, guide.getVisibility());
        View settings = h.findViewById(R.id.ivSettings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        assertTrue(top(h) instanceof SetServerFragment);
    }

    // server setting saves serverUrl, rebuilds the URLs, toasts and relaunches the app
    @Test
    public void serverSetting() {
        TestApp.pointAtLocalServer();
        Host h = host(SetServerFragment.newInstance());
        EditText et = h.findViewById(R.id.setserver_edittext);
        assertEquals(TestApp.SERVER, et.getText().toString());
        // The trailing space checks that the saved value is trimmed.
        et.setText("http://127.0.0.1:9999 ");
        h.findViewById(R.id.setserver_btn).performClick();
        String s = "http://127.0.0.1:9999";
        assertEquals(s, sp("serverUrl"));
        // Each page URL is rebuilt from the new server address plus its page path.
        assertEquals(s + UrlConfig.LOGIN_PAGE, UrlConfig.LOGIN_URL);
        assertEquals(s + UrlConfig.NAVIGATION_PAGE, UrlConfig.NAVIGATION_URL);
        assertEquals(s + UrlConfig.TREATMENT_PAGE, UrlConfig.TREATMENT_URL);
        assertEquals(s + UrlConfig.SELF_TEST_PAGE, UrlConfig.SELF_TEST_URL);
        assertEquals(s + UrlConfig.PERSONAL_PAGE, UrlConfig.PERSONAL_URL);
        assertEquals("设置成功！正在重新打开...", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h.isFinishing());
    }

    // gotoHome saves login, cookie and push alias, opens MainActivity, then the push page of a JPush login;
    // the password stays out of the debug log
    @Test
    public void gotoHome() throws Exception {
        TestApp.pointAtLocalServer();
        // Logging is turned on so the last assertion can check that the password stays out of the
        // debug log.
        LogUtil.setEnabled(true);
        Bundle push = new Bundle();
        Host h = host(LoginFragment.newJpushInstance(UrlConfig.LOGIN_URL, false, false, push));
        // The cookie set for the login URL is the value gotoHome is expected to store under
        // "cookie".
        CookieManager.getInstance().setCookie(UrlConfig.LOGIN_URL, "sid=7");
        // Plays the page calling the gotoHome bridge handler with a login result in JSON.
        TestApp.pageCalls(((BaseWebviewFragment) top(h)).webView, "gotoHome", "{\"username\":\"13800000000\",\"password\":\"pw\","
                + "\"isSavePass\":\"true\",\"isAutoLogin\":\"true\",\"coverUrl\":\"c.png\",\"dysj\":180000,\"easemobBean\":{\"username\":\"hx1\"}}");
        String[] v = {"userName", "13800000000", "password", "pw", "isSavePass", "true", "isAutoLogin", "true", "cover_url", "c.png", "cookie", "sid=7"};
        for (int i = 0; i < v.length; i += 2) assertEquals(v[i + 1], sp(v[i]));
        // dysj arrives as a JSON number and is stored as an int, so it is read back with an
        // Integer default.
        assertEquals(180000, SpHelper.get(app, "dysj", 0));
        // The easemobBean username becomes the push alias of type jkdx.
        assertEquals("hx1", PushAgent.getInstance(app).getAlias("jkdx"));
        // getNextStartedActivity returns the most recently started intent first. The JPush page,
        // started after MainActivity, is therefore checked before it, and it must carry the same
        // Bundle object that was passed to newJpushInstance.
        Intent jpush = shadowOf(h).getNextStartedActivity();
        assertEquals(JpushActivity.class.getName(), jpush.getComponent().getClassName());
        assertSame(push, jpush.getBundleExtra("JPush"));
        assertEquals(MainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h.isFinishing());
        // Searches all captured log output for the quoted password value.
        assertFalse(ShadowLog.getLogs().toString().contains("\"pw\""));
    }

    // four tabs load their URLs; tapping switches pages, tapping again posts TabSelectedEvent; back closes
    @Test
    public void mainTabs() {
        TestApp.pointAtLocalServer();
        MainActivity a = start(MainActivity.class, null);
        // The expected URL for each tab index, in bottom-bar order.
        String[] u = {UrlConfig.NAVIGATION_URL, UrlConfig.TREATMENT_URL, UrlConfig.SELF_TEST_URL, UrlConfig.PERSONAL_URL};
        for (int i = 0; i < 4; i++) assertEquals(u[i], TestApp.urls(tab(i).webView).get(0));
        // The home page shows its title bar, and the personal page hides it.
        assertEquals(View.VISIBLE, tab(0).getView().findViewById(R.id.ll_title).getVisibility());
        assertEquals(View.GONE, tab(3).getView().findViewById(R.id.ll_title).getVisibility());
        BottomBar bar = a.findViewById(R.id.bottomBar);
        tabIs(bar, 0, "首页", R.drawable.bottom_home_blue, R.color.text_menu_select);
        tabIs(bar, 1, "就诊", R.drawable.bottom_treatment_gray, R.color.text_menu_unselect);
        tabIs(bar, 2, "体征", R.drawable.bottom_health_gray, R.color.text_menu_unselect);
        tabIs(bar, 3, "个人", R.drawable.bottom_person_gray, R.color.text_menu_unselect);
        // Tab 1 starts hidden and is shown after its click, while tab 0 becomes hidden. The icons
        // and colours follow the selection.
        assertTrue(tab(1).isHidden());
        bar.getItem(1).performClick();
        assertFalse(tab(1).isHidden());
        assertTrue(tab(0).isHidden());
        tabIs(bar, 0, "首页", R.drawable.bottom_home_gray, R.color.text_menu_unselect);
        tabIs(bar, 1, "就诊", R.drawable.bottom_treatment_blue, R.color.text_menu_select);
        Sink sink = new Sink();
        // The event goes through the activity-scoped bus, not the default bus, so the sink
        // registers there.
        EventBusActivityScope.getDefault(a).register(sink);
        // A second click on the current tab takes the reselect path, which posts a
        // TabSelectedEvent with that tab's index.
        bar.getItem(1).performClick();
        assertEquals(1, ((TabSelectedEvent) sink.got.get(0)).position);
        // Back on the first tab finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // the home title bar turns colorPrimary from a scroll of 800, transparent at 320; yunnan keeps it
    @Test
    public void homeTitleBar() {
        TestApp.pointAtLocalServer();
        start(MainActivity.class, null);
        HomeFragment home = (HomeFragment) tab(0);
        View bar = home.getView().findViewById(R.id.ll_title);
        int primary = ContextCompat.getColor(app, R.color.colorPrimary);
        // At 320 the bar stays transparent (0), and at 800 it takes the primary colour.
        home.webView.scrollTo(0, 320);
        assertEquals(0, bg(bar));
        home.webView.scrollTo(0, 800);
        assertEquals(primary, bg(bar));
        // The channel field is written directly, and the next scroll already reads it.
        home.channel = "yunnan";
        home.webView.scrollTo(0, 320);
        assertEquals(primary, bg(bar));
    }

    // the logout broadcast opens the login with isLogout (no guide), finishes the page, clears isAutoLogin
    @Test
    public void logout() {
        TestApp.pointAtLocalServer();
        // Stored as "true", so reading "" later shows the logout path overwrote it.
        SpHelper.put(app, "isAutoLogin", "true");
        MainActivity a = start(MainActivity.class, null);
        // The logout broadcast action; idling the looper delivers it to the registered receivers.
        app.sendBroadcast(new Intent("com.wonder.sendBroadCast"));
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("", sp("isAutoLogin"));
        // The isLogout extra from that intent is passed to a new login page, which then starts
        // with the guide already gone.
        Host h = host(LoginFragment.newInstance(UrlConfig.LOGIN_URL, false, i.getBooleanExtra("isLogout", false)));
        assertEquals(View.GONE, h.findViewById(R.id.img_guide).getVisibility());
    }

    // a push reaches every open page as pushMsg; JpushActivity opens the pushed URL without title bar
    @Test
    public void push() throws Exception {
        TestApp.pointAtLocalServer();
        // Initialises the SDKs before MainActivity starts, so the dispatch below reaches its
        // pages.
        SdkInitializer.init(app);
        start(MainActivity.class, null);
        JSONObject raw = new JSONObject("{\"t\":1}");
        dispatch(new UMessage(raw));
        for (int i = 0; i < 4; i++) {
            // Each of the four tab pages must receive the raw payload as a pushMsg bridge call.
            JSONObject m = TestApp.sent(tab(i).webView);
            assertEquals("pushMsg", m.getString("handlerName"));
            assertEquals(raw.toString(), m.getString("data"));
        }
        Bundle b = new Bundle();
        // Builds the extras in the shape JpushActivity reads: a JSON string under
        // cn.jpush.android.EXTRA whose extras key holds params.url.
        b.putString("cn.jpush.android.EXTRA", new JSONObject().put("androidNotification extras key",
                "{\"params\":{\"url\":\"" + TestApp.SERVER + "/p.html\"}}").toString());
        JpushActivity j = start(JpushActivity.class, new Intent(app, JpushActivity.class).putExtra("JPush", b));
        BaseWebviewFragment f = (BaseWebviewFragment) top(j);
        assertEquals(TestApp.SERVER + "/p.html", TestApp.urls(f.webView).get(0));
        assertEquals(View.GONE, f.getView().findViewById(R.id.ll_title).getVisibility());
        // An empty JPush bundle has no URL, so the page loads an empty address.
        j = start(JpushActivity.class, new Intent(app, JpushActivity.class).putExtra("JPush", new Bundle()));
        assertEquals("", TestApp.urls(((BaseWebviewFragment) top(j)).webView).get(0));
    }
}
