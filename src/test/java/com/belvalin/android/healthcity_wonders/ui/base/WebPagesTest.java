/*
 * Robolectric tests drive the web-page host by sending bridge handler calls ("forward",
 * "setHeader", "refreshPage") into the top fragment's WebView. They then check the fragment stack,
 * the URLs each WebView loaded, the title-bar views and the messages sent back to the page. setUp
 * builds a fresh MainActivity with RxJava's computation scheduler replaced by a TestScheduler, so
 * timed work runs only when call() advances that clock. The helpers build on each other: push()
 * goes through call(), call() targets top(), and page() reads the URLs TestApp recorded for a
 * WebView.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.TabConfig;
import com.belvalin.android.healthcity_wonders.TestApp;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.map.DrugstoreMapFragment;
import com.belvalin.android.module.utils.SpHelper;
import com.belvalin.android.module.widget.BadgeView;

import homeland.wanda.com.kehulibrary.SDKMainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.Recording.class)
public class WebPagesTest {
    /**
     * Relative toPage paths are expected to be loaded with this prefix, so "/html/a.html" is
     * checked as S + "/html/a.html", while a full http URL is checked unchanged.
     */
    private static final String S = TestApp.SERVER;
    /**
     * A shared virtual clock: nothing the code schedules on the computation scheduler runs until a
     * test advances it, which call() does by 400 ms each time.
     */
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<MainActivity> ctl;
    private MainActivity act;

    @Before
    public void setUp() {
        // Installed before the activity is built, so any computation scheduler asked for during
        // setup is already the test clock; tearDown's reset undoes it for the next test.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TestApp.pointAtLocalServer();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
    }

    @After
    public void tearDown() {
        // Takes the activity through the rest of its lifecycle before the scheduler hook is reset.
        ctl.pause().stop().destroy();
        RxJavaPlugins.reset();
    }

    /**
     * Lets test JSON be written with single quotes: every ' becomes ", so a value can never
     * contain a literal single quote.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Fragments in the support manager, in the order they were added; index 0 is the home tab, so
     * a test starts with a size of 1.
     */
    private List<Fragment> stack() {
        return act.getSupportFragmentManager().getFragments();
    }

    private BaseWebviewFragment top() {
        Fragment f = stack().get(stack().size() - 1);
        // If the last fragment is not a web page, such as a native screen, falls back to the first
        // tab's fragment from TabConfig.
        return f instanceof BaseWebviewFragment ? (BaseWebviewFragment) f : (BaseWebviewFragment) TabConfig.fragments[0];
    }

    private void call(String handler, String json) {
        // Sends the call to whatever page is on top now, so each call lands on the page pushed
        // just before it.
        TestApp.pageCalls(top().webView, handler, q(json));
        // 400 ms clears the once-per-300 ms limit on forward, so consecutive call()s are never
        // throttled, and any delayed work has run before the asserts.
        clock.advanceTimeBy(400, TimeUnit.MILLISECONDS);
    }

    private BaseWebviewFragment push(String page) {
        call("forward", "{'type':'H5','toPage':'" + page + "','hasNavigation':true}");
        return top();
    }

    /** The last page (not script) the fragment's WebView loaded. */
    private static String page(BaseWebviewFragment f) {
        // Scans newest-first and skips "javascript:" entries, because script injections are
        // recorded in the same list as page loads; returns null if only scripts were loaded.
        List<String> urls = TestApp.urls(f.webView);
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (!urls.get(i).startsWith("javascript:")) return urls.get(i);
        }
        return null;
    }

    private static void click(View v) {
        v.performClick();
        // Runs work the click posted to the main thread, such as fragment transactions and bridge
        // replies, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static boolean badged(View v) {
        // A mark is expected to be shown as a BadgeView appended as the last child of the view's
        // parent; a hidden badge does not count.
        ViewGroup g = (ViewGroup) v.getParent();
        View last = g.getChildAt(g.getChildCount() - 1);
        return last instanceof BadgeView && last.getVisibility() == View.VISIBLE;
    }

    // forward pushes a page from a tab and from a page, by FragmentFactory with a title, a full URL as is, once per 300 ms
    @Test
    public void forwardPushesPages() {
        BaseWebviewFragment a = push("/html/a.html");
        // Home tab plus the pushed page.
        assertEquals(2, stack().size());
        assertEquals(S + "/html/a.html", page(a));
        call("forward", "{'type':'H5','toPage':'/html/b.html','params':{'from':'x','title':'Doc'}}");
        assertEquals(3, stack().size());
        assertTrue(a.isHidden());
        assertEquals(S + "/html/b.html", page(top()));
        // The title comes from params.title, even without hasNavigation.
        assertEquals("Doc", top().txtTitle.getText().toString());
        assertEquals(View.VISIBLE, top().txtTitle.getVisibility());
        WebView b = top().webView;
        // Sent directly without advancing the clock: the first forward pushes the full URL
        // unchanged, and the second, within 300 ms, is dropped, so the stack grows from 3 to 4,
        // not 5.
        TestApp.pageCalls(b, "forward", q("{'type':'H5','toPage':'http://127.0.0.1/c.html'}"));
        TestApp.pageCalls(b, "forward", q("{'type':'H5','toPage':'/html/d.html'}"));
        assertEquals(4, stack().size());
        assertEquals("http://127.0.0.1/c.html", page(top()));
    }

    // pop to a page reloads it ("*") or loads its refreshUrl; an empty toPage pops one page
    @Test
    public void popReloadsPage() {
        BaseWebviewFragment a = push("/html/a.html");
        push("/html/b.html");
        // '*' reloads the page being popped to at its own URL.
        call("forward", "{'type':'H5','animate':'pop','toPage':'/html/a.html','refreshUrl':'*'}");
        assertSame(a, top());
        assertEquals(S + "/html/a.html", TestApp.lastLoaded(a.webView));
        push("/html/b.html");
        call("forward", "{'type':'H5','animate':'pop','toPage':'/html/a.html','refreshUrl':'/html/r.html'}");
        assertSame(a, top());
        assertEquals(S + "/html/r.html", page(a));
        push("/html/b.html");
        // An empty toPage pops just one page, from 3 back to 2.
        call("forward", "{'type':'H5','animate':'pop','toPage':''}");
        assertSame(a, top());
        assertEquals(2, stack().size());
    }

    // present loads the page in the same WebView
    @Test
    public void presentLoadsInSameWebView() {
        BaseWebviewFragment home = top();
        call("forward", "{'type':'H5','animate':'present','toPage':'/html/p.html'}");
        // present pushes nothing; the home WebView loads the new page itself.
        assertEquals(1, stack().size());
        assertEquals(S + "/html/p.html", TestApp.lastLoaded(home.webView));
    }

    // native actions open the drugstore map, the elderly-care screen and the login screen (gotoMap, MedicalRecommendation: MapsTest)
    @Test
    public void nativeActions() {
        // Granted up front so the map screen opens without a permission prompt.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        call("forward", "{'type':'native','toPage':'gotoDrugstoreMap'}");
        assertTrue(stack().get(1) instanceof DrugstoreMapFragment);
        assertEquals("药店", stack().get(1).getArguments().getString("KEYWORD"));
        // Removes the map screen so the next call reaches the home page again.
        act.onBackPressed();
        call("forward", "{'type':'native','toPage':'provideAged','params':{'identifyNum':'330100'}}");
        Intent sdk = shadowOf(act).getNextStartedActivity();
        assertEquals(SDKMainActivity.class.getName(), sdk.getComponent().getClassName());
        assertEquals("330100", sdk.getStringExtra("idCard"));
        // Setting the flag first shows the login action clearing it: the result is "", not the
        // default "x" that a missing key would give.
        SpHelper.put(act, "isAutoLogin", "true");
        call("forward", "{'type':'native','toPage':'login'}");
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogout", false));
        assertTrue(act.isFinishing());
        assertEquals("", SpHelper.get(act, "isAutoLogin", "x"));
    }

    // setHeader shows and hides the title views, badges and search box; clicks call the page back
    @Test
    public void setHeaderDrivesTitleBar() throws Exception {
        BaseWebviewFragment p = top();
        call("setHeader", "{'left':{'type':'title','title':'L','callBackMethod':'cbL'},"
                + "'right':{'type':'image','imgName':'ic_search','mark':true,'callBackMethod':'cbR'},"
                + "'titleView':{'type':'title','title':'T','callBackMethod':'cbT'}}");
        assertEquals("L", p.txtLeft.getText().toString());
        assertEquals(View.VISIBLE, p.txtLeft.getVisibility());
        assertEquals(View.VISIBLE, p.imgRight.getVisibility());
        assertTrue(badged(p.imgRight));
        assertEquals("T", p.txtTitle.getText().toString());
        // A title-type titleView is drawn white.
        assertEquals(act.getResources().getColor(R.color.white), p.txtTitle.getCurrentTextColor());
        click(p.txtLeft);
        assertEquals("cbL", TestApp.sent(p.webView).getString("handlerName"));
        click(p.imgRight);
        assertEquals("cbR", TestApp.sent(p.webView).getString("handlerName"));
        click(p.txtTitle);
        assertEquals("cbT", TestApp.sent(p.webView).getString("handlerName"));
        // 'init' resets every header view to GONE, including the search box.
        call("setHeader", "{'type':'init'}");
        for (View v : new View[]{p.imgLeft, p.txtLeft, p.imgRight, p.txtRight, p.txtTitle, p.rlEt}) {
            assertEquals(View.GONE, v.getVisibility());
        }
        call("setHeader", "{'left':{'type':'back','mark':true},'right':{'type':'title','title':'R'},"
                + "'titleView':{'type':'search','placeholder':'Find',"
                + "'searchMethods':{'editingdidbegin':'sb','editingdidend':'se','editingchanged':'sc'}}}");
        assertEquals(View.VISIBLE, p.imgLeft.getVisibility());
        assertTrue(badged(p.imgLeft));
        assertEquals("R", p.txtRight.getText().toString());
        assertEquals(View.VISIBLE, p.rlEt.getVisibility());
        assertEquals("Find", p.txtHint.getText().toString());
        // Focusing the search box sends the editingdidbegin handler.
        p.etSearch.requestFocus();
        assertEquals("sb", TestApp.sent(p.webView).getString("handlerName"));
        p.etSearch.setText("flu ");
        // The IME search action sends the editingchanged handler with the text trimmed, so "flu "
        // arrives as inputValue "flu".
        p.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("sc", TestApp.sent(p.webView).getString("handlerName"));
        assertEquals("flu", new JSONObject(TestApp.sent(p.webView).getString("data")).getString("inputValue"));
        // Losing focus sends editingdidend.
        p.etSearch.clearFocus();
        assertEquals("se", TestApp.sent(p.webView).getString("handlerName"));
    }

    // refreshPage entries reload their pages when these become visible; every visible page gets visibleRefresh
    @Test
    public void refreshOnVisible() throws Exception {
        BaseWebviewFragment home = top();
        BaseWebviewFragment a = push("/html/a.html");
        push("/html/b.html");
        // Two entries for the same page: both are loaded in order when it shows, so r.html appears
        // and s.html ends up as the last page.
        call("refreshPage", "{'pageUrl':'/html/a.html','refreshUrl':'/html/r.html'}");
        call("refreshPage", "{'pageUrl':'/html/a.html','refreshUrl':'/html/s.html'}");
        call("refreshPage", "{'pageUrl':'/html/gzd/navigation/index.html','refreshUrl':'/html/t.html'}");
        List<String> urls = TestApp.urls(a.webView);
        // Taken before going back, so only loads caused by a becoming visible are examined.
        int before = urls.size();
        act.onBackPressed();
        assertSame(a, top());
        assertTrue(urls.subList(before, urls.size()).contains(S + "/html/r.html"));
        assertEquals(S + "/html/s.html", page(a));
        assertEquals("visibleRefresh", TestApp.sent(a.webView).getString("handlerName"));
        // a's entries are used up; only the home page's entry, keyed by its own path, remains
        // until home shows.
        assertEquals(1, AppApplication.getInstance().getRefreshPages().size());
        act.onBackPressed();
        assertEquals(S + "/html/t.html", page(home));
        assertEquals(0, AppApplication.getInstance().getRefreshPages().size());
    }

    // the back arrow pops one page, or to backUrl; the back key and a swipe past 0.3 go to backUrl
    @Test
    public void backToBackUrl() {
        BaseWebviewFragment a = push("/html/a.html");
        BaseWebviewFragment b = push("/html/b.html");
        push("/html/c.html");
        call("setHeader", "{'left':{'type':'back'}}");
        // Without backUrl the arrow pops one page, c back to b.
        click(top().imgLeft);
        assertSame(b, top());
        push("/html/c.html");
        call("setHeader", "{'left':{'type':'back','backUrl':'/html/a.html'}}");
        // With backUrl it pops straight to a, removing both b and c.
        click(top().imgLeft);
        assertSame(a, top());
        assertEquals(2, stack().size());
        push("/html/b.html");
        push("/html/c.html");
        call("setHeader", "{'left':{'type':'back','backUrl':'/html/a.html'}}");
        // The hardware back key follows the same backUrl.
        act.onBackPressed();
        assertSame(a, top());
        push("/html/b.html");
        push("/html/c.html");
        call("setHeader", "{'left':{'type':'back','backUrl':'/html/a.html'}}");
        swipe(top(), 0.9f);
        assertSame(a, top());
        assertEquals(2, stack().size());
    }

    // a left-edge drag released past 0.3 of the width pops the page; one to 0.2 does not
    @Test
    public void swipeBackPopsPage() {
        BaseWebviewFragment a = push("/html/a.html");
        BaseWebviewFragment b = push("/html/b.html");
        // 0.2 is under the 0.3 threshold, so b stays on top.
        swipe(b, 0.2f);
        assertSame(b, top());
        swipe(b, 0.8f);
        assertSame(a, top());
    }

    /** Drags the page from its left edge to fraction of its width and lets go. */
    private static void swipe(BaseWebviewFragment f, float fraction) {
        View layout = f.getSwipeBackLayout();
        // Starts 2 px inside the left edge so the layout treats it as an edge drag; for a 480 px
        // wide layout, 0.8 releases at 2 + 384 = 386.
        float x = 2 + fraction * layout.getWidth();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 100, 0));
        // Lets the settle and pop work posted after the release finish before the caller checks
        // the stack.
        ShadowLooper.idleMainLooper();
    }

    // a header image by URL from a local server leaves the page stack as it is
    @Test
    public void headerImageByUrlKeepsStack() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response whose body is the three characters "png", served for the header
        // image request.
        server.enqueue(new MockResponse().setBody("png"));
        BaseWebviewFragment a = push("/html/a.html");
        call("setHeader", "{'left':{'type':'image','imgName':'ic_settings','imgUrl':'" + server.url("/left.png") + "'}}");
        push("/html/b.html");
        // A pop with reload afterwards must still land on a, so the image load has not pushed or
        // removed any page.
        call("forward", "{'type':'H5','animate':'pop','toPage':'/html/a.html','refreshUrl':'*'}");
        assertSame(a, top());
        server.shutdown();
    }
}
