/*
 * Robolectric tests for the base module's shared pieces: the test-account picker, the update
 * download service, logging, toasts and click observables. Each test drives the real component and
 * then checks what it left behind through shadows: started intents, toasts, log entries and
 * download requests. Most results are posted to the main looper, so the helpers idle it, and
 * assertRows also polls, before anything is read. The logging test runs ModuleManager.init with
 * debug off and then on, so its two expectations depend on that order.
 */
package com.belvalin.android.module;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.android.base_module.R;
import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.module.ui.activity.TestAccountActivity;
import com.belvalin.android.module.update.service.DownLoadService;
import com.belvalin.android.module.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseModuleTest {
    /**
     * The Robolectric application shared by the download and logging tests; services, broadcasts
     * and toasts go through it, so shadowOf(app) sees what they started or showed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // the picker lists each asset's areas and accounts and returns the tapped account
    @Test
    public void testAccountPicker() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is not built directly: the intent that start hands to the caller is captured
        // and replayed, so the activity gets exactly the extras start puts in.
        TestAccountActivity.start(caller, 291);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        TestAccountActivity a = Robolectric.buildActivity(TestAccountActivity.class, intent).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The title and both tab labels are joined so one assertion checks all three.
        assertEquals("测试账号 公众端 医生端", ((TextView) a.findViewById(R.id.scanner_toolbar_title)).getText()
                + " " + tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        // Area headers and account rows are both children of the list, so the expected text
        // interleaves them in display order.
        assertRows("测试一区 13800000001 13800000002 测试二区 13800000003", list);
        tabs.getTabAt(1).select();
        assertRows("测试一区 13900000001 13900000002 测试二区 13900000003", list);
        // In the second tab, child 3 is the header of the second area, and tapping it must not
        // finish the picker; child 2 is the account 13900000002.
        list.getChildAt(3).performClick();
        assertFalse(a.isFinishing());
        list.getChildAt(2).performClick();
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        // -1 is Activity.RESULT_OK; the phone and password of the tapped account come back as
        // string extras.
        assertEquals("-1 13900000002 654321", shadowOf(a).getResultCode() + " " + result.getStringExtra("phone")
                + " " + result.getStringExtra("password"));
    }

    /**
     * Rows may be filled asynchronously, so this polls up to 300 times, sleeping 10 ms and idling
     * the main looper each round (about 3 s at most). It stops as soon as the flattened text
     * matches. On timeout the final assertEquals reports the last text seen; an empty list reads
     * as "".
     */
    private static void assertRows(String expected, RecyclerView list) throws InterruptedException {
        String rows = "";
        for (int n = 0; n < 300 && !expected.equals(rows); n++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++) b.append(i > 0 ? " " : "").append(row(list.getChildAt(i)));
            rows = b.toString();
        }
        assertEquals(expected, rows);
    }

    private static String row(View v) {
        // A child that is itself a TextView is an area header; any other child is an account row,
        // and only its account_phone text is read.
        return String.valueOf((v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.account_phone)).getText());
    }

    // the download is enqueued; a finished file opens the installer, none fails
    @Test
    public void updateDownload() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first run gets no successful status, so completing it must report failure.
        ServiceController<DownLoadService> first = download();
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager.ShadowRequest req = shadowOf(shadowOf(dm).getRequest(0));
        // Title and URI are joined so one comparison checks both; the title is the name passed to
        // start.
        assertEquals("health " + req.getUri(), req.getTitle() + " http://127.0.0.1:8780/app.apk");
        assertTrue(req.getDestination().getPath().endsWith("/Download/health.apk"));
        // Download id 0 is the first enqueued request; its status was never set, so the service
        // shows the failure toast.
        complete(0);
        assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
        // After a failure the service stops itself; destroy releases the controller before the
        // second run.
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        first.destroy();

        download();
        // the download provider's path of the file (Robolectric's public dirs lie outside external storage)
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/health.apk");
        // The directory may be absent in the sandbox; createNewFile must return true, so the file
        // did not exist before this test.
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // The second request has index 1 and is marked successful before its completion broadcast
        // is sent.
        shadowOf(shadowOf(dm).getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Any query on the app's content resolver now returns this one-row cursor, whose _data
        // column holds the file path created above.
        RoboCursor data = new RoboCursor();
        data.setColumnNames(Collections.singletonList("_data"));
        data.setResults(new Object[][]{{apk.getPath()}});
        shadowOf(app.getContentResolver()).setCursor(data);
        complete(1);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is expected to get an ACTION_VIEW intent whose URI has the app's
        // FileProvider authority and read permission granted, not a raw file path.
        assertEquals(Intent.ACTION_VIEW + " " + app.getPackageName() + ".update.FileProvider",
                install.getAction() + " " + install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private ServiceController<DownLoadService> download() {
        DownLoadService.start(app, "http://127.0.0.1:8780/app.apk", "health");
        // Robolectric does not run started services by itself, so the intent recorded by start is
        // taken and driven through create and startCommand (flags 0, startId 1) by hand; the
        // controller is returned so the caller can inspect or destroy the service.
        return Robolectric.buildService(DownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void complete(long id) {
        // The receiver finds its request by the EXTRA_DOWNLOAD_ID value; idling the main looper
        // makes it run before the caller asserts.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    // LogUtil logs (Log or the served logger) only in debug; toasts; clicks as an Observable
    @Test
    public void loggingAndHelpers() {
        ModuleManager.getInstance().init(app, new ConfigOption().setDebug(false));
        // With debug off, no entry appears under tag A or a PRETTY_LOGGER tag.
        assertEquals("", logAll());
        ModuleManager.getInstance().init(app, new ConfigOption().setDebug(true));
        // tag (* = the served logger's PRETTY_LOGGER-) and priority
        assertEquals("*c3 *d23 *e26 *j3 *ld3 *li4 *w7 *x3 A3", logAll());
        // The JSON is logged pretty-printed, so the key is followed by a colon and a space.
        assertTrue(ShadowLog.getLogsForTag("PRETTY_LOGGER-j").toString().contains("\"a\": 1"));

        // A null context and an empty text show no toast, so only the last two calls count.
        ToastUtils.showShort(null, "x");
        ToastUtils.showLong(app, "");
        ToastUtils.showLong(app, "长");
        ToastUtils.showShort(app, "短");
        List<Toast> t = shadowOf(app).getShownToasts();
        // Toast.LENGTH_LONG is 1 and LENGTH_SHORT is 0; the first shown toast is the long one.
        assertEquals("2 1 0 短", t.size() + " " + t.get(0).getDuration() + " " + t.get(1).getDuration()
                + " " + ShadowToast.getTextOfLatestToast());

        View v = new View(app);
        // Each click emits "OK"; the click after dispose emits nothing, so exactly two values are
        // expected.
        TestObserver<String> clicks = RxUtils.INSTANCE.clickView(v).test();
        v.performClick();
        v.performClick();
        clicks.dispose();
        v.performClick();
        clicks.assertValues("OK", "OK");
    }

    /**
     * Calls every LogUtil method once on a cleared log and keeps only entries tagged A or
     * PRETTY_LOGGER-*. Each kept entry becomes its tag (with the PRETTY_LOGGER- prefix shortened
     * to *) followed by its priority. The TreeSet merges the many lines of one pretty-printed
     * message into a single entry and sorts the result, so "*" entries come before "A".
     */
    private static String logAll() {
        ShadowLog.clear();
        LogUtil.debug("A", "plain");
        LogUtil.json("j", "{\"a\":1}");
        LogUtil.xml("x", "<a><b/></a>");
        LogUtil.wtf("w", "w");
        LogUtil.debug2("d2", "d");
        LogUtil.error2("e2", "e");
        LogUtil.logDebug("ld", "l");
        LogUtil.logInfo("li", "i");
        LogUtil.debugCollection("c", Arrays.asList("c1"));
        TreeSet<String> seen = new TreeSet<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
            if (i.tag.equals("A") || i.tag.startsWith("PRETTY_LOGGER")) seen.add(i.tag.replace("PRETTY_LOGGER-", "*") + i.type);
        }
        return String.join(" ", seen);
    }
}
