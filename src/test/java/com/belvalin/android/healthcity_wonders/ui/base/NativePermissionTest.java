/*
 * Tests the page-to-native "nativePermission" bridge handler in MainActivity's first tab. Each
 * test sends a {type, params, callBackMethod:"cb"} message through call(), then plays the Android
 * side through Robolectric shadows: permission answers, activities started for result and their
 * results, system services and dialogs. It then reads the reply the native side loaded into the
 * WebView as a bridge message for "cb". Work that finishes off the main thread is awaited by
 * polling with short sleeps and looper idles. Each test gets a fresh MainActivity pointed at the
 * local server, and teardown clears the RxJava error handler and destroys the activity.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belvalin.android.base_module.R;
import com.belvalin.android.healthcity_wonders.TabConfig;
import com.belvalin.android.healthcity_wonders.TestApp;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.ui.mediarecorder.MediaRecorderActivity;
import com.belvalin.android.module.ui.activity.PhotoLibraryActivity;
import com.belvalin.android.module.utils.SpHelper;
import com.belvalin.android.module.zxing.activity.CaptureActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ipsmap.IpsmapActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.wd.checkout.api.WDPay;
import io.reactivex.plugins.RxJavaPlugins;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativePermissionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so stop() can move the same activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @Before
    public void start() throws Exception {
        // FileProvider caches its path setup per authority in a static map that outlives a test.
        // Clearing it by reflection makes getUriForFile resolve against the current test's
        // directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // MainActivity builds its tabs from TabConfig.fragments, so the local server must be set
        // before the activity is built.
        TestApp.pointAtLocalServer();
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
    }

    @After
    public void stop() {
        // The camera test installs an error handler; resetting here keeps it from catching errors
        // in later tests.
        RxJavaPlugins.reset();
        c.pause().stop().destroy();
    }

    // location refused, off, from the location service, then from the kept fix
    @Test
    public void location() throws Exception {
        // The kept fix is static and would survive from an earlier test; zeroing it means the
        // first successful answer must come from the location service.
        BaseWebviewFragment.lastLatitude = 0;
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        call("location", "{}");
        // -1 is PackageManager.PERMISSION_DENIED. The refusal shows a toast and still replies,
        // with latitude as an empty string.
        answer(-1);
        assertEquals("您拒绝了定位权限！", ShadowToast.getTextOfLatestToast());
        assertEquals("", reply().getString("latitude"));
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(lm).setLocationEnabled(false);
        call("location", "{}");
        assertEquals("定位失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.5, 114.3));
        // In the first pass the reply comes from the GPS last-known fix (30.5, 114.3); after that
        // the service is changed to (1, 2). The second pass still gets 30.5 and 114.3, which shows
        // the kept fix is answered instead of asking the service again.
        for (int i = 0; i < 2; i++) {
            call("location", "{}");
            assertEquals("{\"latitude\":\"30.5\",\"longitude\":\"114.3\"}", reply().toString());
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1, 2));
        }
    }

    // a QR frame of "hello" ends the scanner; MainActivity hands the text to the page
    @Test
    public void qrCodeScan() throws Exception {
        shadowOf(app).grantPermissions(CAMERA);
        call("qrCodeScan", "{}");
        // The scanner is opened for a result; the same intent is used to build it below, and the
        // result is then matched back to a.
        Intent scan = startedForResult();
        CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The preview camera is a private field, read by reflection so frames can be pushed into
        // its preview callback.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera cam = (Camera) f.get(cap);
        Camera.Size s = cam.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, s.width, s.height);
        // An NV21 frame is a width×height luminance plane followed by a half-size interleaved
        // chroma plane. At 640×480 that is 460800 bytes. Only the luminance plane is filled, with
        // dark modules 0 and light 255, which is all a QR decoder reads.
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        // Byte i is pixel column i % width, row i / width, matching NV21's row-major layout.
        for (int i = 0; i < s.width * s.height; i++) nv21[i] = (byte) (m.get(i % s.width, i / s.width) ? 0 : 255);
        shadowOf(cam).invokePreviewCallback(nv21);
        assertTrue(cap.isFinishing());
        // The scanner's result is handed to MainActivity by hand, as the framework would do on a
        // device; the decoded text then shows up as a toast.
        shadowOf(a).receiveResult(scan, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    // camera capture through the FileProvider URI comes back compressed as avatar;
    // without mounted storage the camera is not opened and nothing fails
    @Test
    public void camera() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        List<Throwable> errors = new ArrayList<>();
        // Errors from RxJava chains that have no error handler are collected here, so a failing
        // chain surfaces as a non-empty list instead of a crash.
        RxJavaPlugins.setErrorHandler(errors::add);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        call("camera", "{\"maxCount\":1,\"maxBytes\":100000}");
        // Part of the camera handling finishes off the main thread; the sleep and idle give it
        // time before the check that it neither failed nor opened the camera.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // "[] null" is the empty error list followed by no activity started for result.
        assertEquals("[] null", errors + " " + shadowOf(a).peekNextStartedActivityForResult());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        call("camera", "{\"maxCount\":1,\"maxBytes\":100000}");
        Intent shot = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".FileProvider", out.getAuthority());
        // The picture is written to the storage root under the URI's last path segment, which is
        // where this test expects the EXTRA_OUTPUT URI to point.
        try (OutputStream o = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()))) {
            picture(o);
        }
        // The result carries no data intent, as a capture app that writes to EXTRA_OUTPUT returns.
        // The reply must be a PNG data URL within maxBytes, although the written picture is far
        // larger.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        assertImage(reply().getString("avatar"), "data:image/png;base64,");
    }

    // gallery pick as avatar; PhotoLibraryActivity returns two of three, refusing a third
    @Test
    public void photoLibrary() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // The provider is registered under the authority "media", which is the authority of
        // MediaStore's content URIs, so MediaStore queries in the app reach Media.query.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        for (int i = 0; i < 3; i++) {
            File f = new File(Environment.getExternalStorageDirectory(), i + ".png");
            try (OutputStream o = new FileOutputStream(f)) {
                picture(o);
            }
            media.files.add(f);
            // Each file can be opened through both its media-store URI and its FileProvider URI,
            // whichever the app reads. Media ids are 1-based, so file i.png has id i + 1.
            for (Uri u : new Uri[]{ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1),
                    FileProvider.getUriForFile(app, app.getPackageName() + ".FileProvider", f)}) {
                shadowOf(app.getContentResolver()).registerInputStreamSupplier(u, () -> {
                    try {
                        return new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        throw new AssertionError(e);
                    }
                });
            }
        }
        call("photoLibrary", "{\"maxCount\":1,\"maxBytes\":100000}");
        Intent pick = startedForResult();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Id 2 selects 1.png, the second file written.
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertImage(reply().getString("avatar"), "data:image/png;base64,");
        call("photoLibrary", "{\"tag\":\"list\",\"maxCount\":2,\"maxBytes\":100000}");
        // With tag "list" the handler opens PhotoLibraryActivity with a plain start, not for a
        // result, so the next started activity is taken.
        Activity lib = Robolectric.buildActivity(PhotoLibraryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        GridView grid = lib.findViewById(R.id.photo_library_grid);
        // Three items are clicked with maxCount 2, so the third click must be refused with a
        // toast, leaving two selected.
        for (int i = 0; i < 3; i++) grid.performItemClick(null, i, i);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        lib.findViewById(R.id.photo_library_confirm).performClick();
        await(() -> TestApp.lastLoaded(web()).contains("images"));
        JSONArray images = reply().getJSONArray("images");
        assertEquals(2, images.length());
        // The library path answers JPEG data URLs, each within maxBytes.
        for (int i = 0; i < 2; i++) assertImage(images.getString(i), "data:image/jpeg;base64,");
    }

    // pay answers unpaid, invalid without channel, SUCCESS only when the test asks
    @Test
    public void pay() throws Exception {
        // The request is left open so each call can add an optional channel "c" and then close the
        // object.
        String req = "{\"appid\":\"wd1\",\"b\":\"o1\",\"g\":100";
        call("pay", req + ",\"c\":\"alipay\"}");
        // With channel "alipay" the reply is state 0 with FAIL; with no channel it is
        // FAIL_INVALID_PARAMS.
        assertEquals("0 FAIL", reply().getInt("payStateCode") + " " + reply().getString("payBackInfo"));
        call("pay", req + "}");
        assertEquals("FAIL_INVALID_PARAMS", reply().getString("payBackInfo"));
        // The SDK answers SUCCESS only after the test sets it here, and that gives state code 1.
        WDPay.answerForTest("SUCCESS");
        call("pay", req + ",\"c\":\"wepay\"}");
        assertEquals(1, reply().getInt("payStateCode"));
    }

    // getUnReadMsgCount and version
    @Test
    public void unreadCountAndVersion() throws Exception {
        call("getUnReadMsgCount", "{}");
        assertEquals(0, reply().getInt("unReadMsgCount"));
        call("version", "{}");
        assertEquals("1.2.16", reply().getString("version"));
    }

    // macAddress answers the Wi-Fi MAC address
    @Test
    public void macAddress() throws Exception {
        // The test grants storage before asking for the MAC address, and the reply arrives
        // asynchronously, hence the await on the loaded script.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("12:34:56:78:9a:bc");
        shadowOf((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        call("macAddress", "{}");
        await(() -> TestApp.lastLoaded(web()).contains("macAddress"));
        assertEquals("12:34:56:78:9a:bc", reply().getString("macAddress"));
    }

    // call refused, call confirmed, SMS
    @Test
    public void phone() throws Exception {
        String callReq = "{\"mode\":\"call\",\"phoneNumber\":\"010-1234\",\"content\":\"\"}";
        call("phone", callReq);
        answer(-1);
        assertEquals("您拒绝了打电话权限！", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(CALL_PHONE);
        call("phone", callReq);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否需要呼叫", shadowOf(d).getTitle());
        // The dialog shows the number with the hyphen removed, "010-1234" becoming "0101234", and
        // that number is what gets dialed.
        assertEquals("0101234", shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The call intent is started only after the click's posted work runs.
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:0101234", i.getAction() + " " + i.getData());
        // The SMS branch requests no permission and starts ACTION_SENDTO right away, with the
        // content in sms_body.
        call("phone", "{\"mode\":\"sms\",\"phoneNumber\":\"10086\",\"content\":\"hi\"}");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:10086 hi", i.getAction() + " " + i.getData() + " " + i.getStringExtra("sms_body"));
    }

    // the recorder returns video_path; a missing file toasts, a file reaches finishShoot
    @Test
    public void video() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        call("video", "{\"minDuration\":\"3\",\"maxDuration\":\"10\"}");
        Intent rec = startedForResult();
        Activity m = Robolectric.buildActivity(MediaRecorderActivity.class, rec).setup().get();
        View button = m.findViewById(com.belvalin.android.healthcity_wonders.R.id.media_recorder_button);
        // The first click starts recording and the second stops it before minDuration (3 s), which
        // is refused with a toast.
        button.performClick();
        button.performClick();
        assertEquals("录制时间不能少于3秒", ShadowToast.getTextOfLatestToast());
        // Eleven seconds of looper time is past maxDuration (10 s), so the recorder stops and
        // finishes by itself.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(m.isFinishing());
        Intent result = shadowOf(m).getResultIntent();
        shadowOf(a).receiveResult(rec, shadowOf(m).getResultCode(), result);
        // Robolectric's recorder writes no file, so the returned video_path does not exist and the
        // handler reports that with a toast.
        await(() -> "转码失败，视频不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Writing three bytes at that path and returning the same result again takes the success
        // path. The page gets the file's contents base64-encoded in the video field.
        Files.write(new File(result.getStringExtra("video_path")).toPath(), "abc".getBytes());
        call("video", "{\"minDuration\":\"3\",\"maxDuration\":\"10\"}");
        shadowOf(a).receiveResult(startedForResult(), Activity.RESULT_OK, result);
        await(() -> TestApp.lastLoaded(web()).startsWith("javascript:finishShoot"));
        assertEquals("javascript:finishShoot({\"video\":\"YWJj\"})", TestApp.lastLoaded(web()));
    }

    // toIpsmap opens the indoor-map screen with the params
    @Test
    public void toIpsmap() throws Exception {
        call("toIpsmap", "{\"mapId\":\"m1\",\"targetId\":\"t1\"}");
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(IpsmapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("m1 t1", map.getStringExtra("mapId") + " " + map.getStringExtra("targetId"));
    }

    // consent "0" is stored and starts nothing; "1" runs SdkInitializer (push reaches the page)
    @Test
    public void privacyPolicy() throws Exception {
        UMessage msg = new UMessage(new JSONObject("{\"text\":\"m1\"}"));
        call("privacyPolicy", "{\"agree\":\"0\"}");
        // The choice is stored in preferences under sp_agree_privacy_policy whether it is "0" or
        // "1".
        assertEquals("0", SpHelper.get(app, "sp_agree_privacy_policy", ""));
        // The sleep gives any background start time to run, so the next assert shows that "0"
        // really started nothing and that push does not reach the page.
        Thread.sleep(300);
        PushAgent.getInstance(app).dispatch(msg);
        ShadowLooper.idleMainLooper();
        assertFalse(TestApp.lastLoaded(web()).contains("pushMsg"));
        call("privacyPolicy", "{\"agree\":\"1\"}");
        assertEquals("1", SpHelper.get(app, "sp_agree_privacy_policy", ""));
        // Setup after consent "1" completes asynchronously, so the push is dispatched again on
        // each poll until the page receives pushMsg.
        await(() -> {
            PushAgent.getInstance(app).dispatch(msg);
            ShadowLooper.idleMainLooper();
            return TestApp.lastLoaded(web()).contains("pushMsg");
        });
    }

    // setbadge sets the launcher badge and the tabs' counts; "99+" stays on one line
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setbadge() throws Exception {
        call("setbadge", "{\"count\":3,\"tabs\":[{\"index\":1,\"count\":2},{\"index\":3,\"count\":120}]}");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        // The launcher badge is the last broadcast sent, carrying the total count 3.
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        for (Fragment fr : a.getSupportFragmentManager().getFragments()) {
            if (fr instanceof MainFragment) {
                // Tab 1 shows its count followed by its title; texts() ends each text with a
                // newline, which trim removes from the end.
                assertEquals("2\n就诊", texts(((MainFragment) fr).mBottomBar.getItem(1)).trim());
                View person = ((MainFragment) fr).mBottomBar.getItem(3);
                // measure(0, 0) is UNSPECIFIED in both dimensions, which lays the tab out so its
                // TextView has a line count to check.
                person.measure(0, 0);
                ViewGroup icon = (ViewGroup) person.findViewById(R.id.module_bottom_tab_icon).getParent();
                // The count view is the last child of the icon's parent. A count of 120 is shown
                // as "99+" and must fit on one line.
                TextView count = (TextView) icon.getChildAt(icon.getChildCount() - 1);
                assertEquals("99+", count.getText().toString());
                assertEquals(1, count.getLineCount());
            }
        }
    }

    private BridgeWebView web() {
        // The first tab's fragment is assumed to be a BaseWebviewFragment; every message in these
        // tests goes to and from its WebView.
        return ((BaseWebviewFragment) TabConfig.fragments[0]).webView;
    }

    private void call(String type, String params) {
        // params is inserted as raw JSON, so it must be a valid JSON value. For example,
        // call("version", "{}") sends {"type":"version","params":{},"callBackMethod":"cb"}.
        TestApp.pageCalls(web(), "nativePermission", "{\"type\":\"" + type + "\",\"params\":" + params + ",\"callBackMethod\":\"cb\"}");
    }

    /** The data of the last message to the page, checked to go to the callBackMethod. */
    private JSONObject reply() throws Exception {
        JSONObject msg = TestApp.sent(web());
        assertEquals("cb", msg.getString("handlerName"));
        // The bridge message's data field is itself a JSON string, so it is parsed a second time.
        return new JSONObject(msg.getString("data"));
    }

    private void answer(int grant) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Only one grant value is passed, whatever number of permissions was requested.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{grant});
        // Clearing the started activities means later checks see only activities started after
        // this answer.
        shadowOf(a).clearNextStartedActivities();
        ShadowLooper.idleMainLooper();
    }

    private Intent startedForResult() throws Exception {
        // Activities can be started after background work, so this polls until one is queued
        // before popping it.
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 polls of 25 ms, about five seconds, idling the main looper between polls so
        // posted results run. If the condition still fails, the final assert fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** A noisy 800x600 PNG, far bigger than 100000 bytes. */
    private static void picture(OutputStream o) {
        int[] px = new int[800 * 600];
        Random r = new Random(1);
        // Alpha is forced to opaque and the RGB is seeded random, so every run writes the same
        // noise. Noise barely compresses, so the PNG is far over 100000 bytes and the handler has
        // to shrink it.
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt();
        Bitmap.createBitmap(px, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
    }

    private static void assertImage(String s, String prefix) {
        assertTrue(s.startsWith(prefix));
        // Checks the decoded byte count against the maxBytes of 100000 used in every call, and
        // requires it to be non-empty.
        int n = Base64.decode(s.substring(prefix.length()), Base64.DEFAULT).length;
        assertTrue("bytes " + n, n > 0 && n <= 100000);
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        // Collects the texts depth first, each followed by a newline; an invisible subtree
        // contributes "".
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The media store: image rows with their files. */
    public static class Media extends ContentProvider {
        /**
         * Filled by photoLibrary; row id i belongs to files.get(i - 1).
         */
        final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data"});
            // The whole-table URI returns every row. For any other URI the || short-circuits, so
            // parseId is applied only to item URIs and returns the one row whose id matches, or
            // none.
            for (int i = 1; i <= files.size(); i++) {
                if (u.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(u) == i) c.addRow(new Object[]{i, files.get(i - 1).getPath()});
            }
            return c;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
