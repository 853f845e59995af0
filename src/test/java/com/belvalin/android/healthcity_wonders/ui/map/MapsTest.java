/*
 * Robolectric tests of the native map screens, opened either through the web bridge or directly
 * from MainFragment. They check POI search results as markers and list rows, the camera,
 * marker-tap icons, row intents and location-failure handling. setUp runs io work inline on a
 * trampoline, points the app at the local server, grants fine location and builds MainActivity.
 * Each test seeds a GPS fix with fix() before opening a screen so the search centres on it.
 * markers() turns the map into one string of "title:icon" pairs, which lets a single assert cover
 * order, numbering and icons.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.TabConfig;
import com.belvalin.android.healthcity_wonders.TestApp;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> ctl;
    private LocationManager lm;

    @Before
    public void setUp() {
        // Trampoline runs io-scheduled work on the calling thread, so search results are in place
        // by the time open() or forward() returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        TestApp.pointAtLocalServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lm = app.getSystemService(LocationManager.class);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        ctl.pause().stop().destroy();
        RxJavaPlugins.reset();
    }

    private void fix(double lat, double lon) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Enabling GPS is needed alongside the last-known location; tests that switch providers
        // off or clear the fix undo exactly these two settings.
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, l);
    }

    private Fragment top() {
        List<Fragment> fs = ctl.get().getSupportFragmentManager().getFragments();
        return fs.get(fs.size() - 1);
    }

    private Fragment open(String keyword) {
        ((MainFragment) ctl.get().getSupportFragmentManager().getFragments().get(0))
                .startBrotherFragment(DrugstoreMapFragment.newInstance(keyword));
        // Commits the fragment transaction so top() returns the new screen.
        ShadowLooper.idleMainLooper();
        return top();
    }

    private void forward(String json) {
        // Unlike WebPagesTest, the JSON is passed as written, with escaped double quotes, to the
        // first tab's WebView.
        TestApp.pageCalls(((BaseWebviewFragment) TabConfig.fragments[0]).webView, "forward", json);
    }

    private static AMap map(Fragment f) {
        return ((MapView) f.getView().findViewById(R.id.mapView)).getMap();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each marker as "POI title:icon name". */
    private String markers(Fragment f) {
        StringBuilder sb = new StringBuilder();
        for (Marker m : map(f).getMapScreenMarkers()) {
            // The location marker carries no PoiItem and prints with an empty title, e.g. ":point4
            // ".
            PoiItem p = (PoiItem) m.getObject();
            // The icon is named by the drawable resource its bitmap was decoded from, as
            // Robolectric's bitmap shadow records it.
            sb.append(p == null ? "" : p.getTitle()).append(':').append(app.getResources()
                    .getResourceEntryName(shadowOf(m.getIcon().getBitmap()).getCreatedFromResId())).append(' ');
        }
        return sb.toString();
    }

    private static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    private static String camera(Fragment f) {
        return at(map(f).getCameraPosition().target) + "@" + map(f).getCameraPosition().zoom;
    }

    private static View row(Fragment f, int i) {
        RecyclerView rv = f.getView().findViewById(R.id.rcy_list);
        // A RecyclerView creates its child rows only in a layout pass, so it is measured and laid
        // out at 1000x2000 first; i counts visible rows from 0.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(i);
    }

    // gotoDrugstoreMap searches 药店 within 5000 m of the fix, shown as numbered markers and rows
    @Test
    public void nearbySearch() {
        fix(39.9, 116.4);
        forward("{\"type\":\"native\",\"toPage\":\"gotoDrugstoreMap\"}");
        Fragment f = top();
        assertTrue(f instanceof DrugstoreMapFragment);
        assertEquals("附近药店", text(f.getView(), R.id.txt_title));
        // Results numbered 1..3 in order, with the location marker last.
        assertEquals("康宁大药房:poi_marker_1 仁和药店:poi_marker_2 百草堂药房:poi_marker_3 :point4 ", markers(f));
        assertEquals(14, map(f).getCameraPosition().zoom, 0);
        View r = row(f, 1);
        // Row 1 holds the second result, so its name is prefixed "2. ".
        assertEquals("2. 仁和药店|北京市仁和街21号|1.2km|010-60000002", text(r, R.id.txt_poi_name) + "|"
                + text(r, R.id.txt_poi_address) + "|" + text(r, R.id.txt_poi_distance) + "|" + text(r, R.id.txt_poi_phone));
        // Under 1 km the distance is shown in metres ("500m"), over it in km ("1.2km").
        assertEquals("500m", text(row(f, 0), R.id.txt_poi_distance));
        // The list holds only POIs, not the location marker.
        assertEquals(3, ((RecyclerView) f.getView().findViewById(R.id.rcy_list)).getAdapter().getItemCount());
    }

    // page of 10, no result, dongying channel, older query's result dropped
    @Test
    public void searchRules() throws Exception {
        fix(31.23, 121.47);
        List<Marker> ms = map(open("药店")).getMapScreenMarkers();
        // One page of 10 results plus the location marker gives 11.
        assertEquals(11, ms.size());
        assertEquals(R.drawable.poi_marker_10, shadowOf(ms.get(9).getIcon().getBitmap()).getCreatedFromResId());
        fix(23.13, 113.26);
        Fragment f = open("药店");
        // No results gives the toast, only the location marker, and a camera at the fix with zoom
        // 14.
        assertEquals("没有搜索到结果", ShadowToast.getTextOfLatestToast());
        assertEquals(":point4 ", markers(f));
        assertEquals("23.13,113.26@14.0", camera(f));
        fix(37.43, 118.67);
        // Sets the "SD" manifest metadata to "dongying" for the screen opened next, which changes
        // the title.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("SD", "dongying");
        f = open("药店");
        assertEquals("诊所药店", text(f.getView(), R.id.txt_title));
        // A 医院 query is delivered to the fragment after its own search has finished; the markers
        // stay as they were, so the older result is dropped.
        PoiSearch old = new PoiSearch(app, new PoiSearch.Query("医院", "", ""));
        old.setBound(new PoiSearch.SearchBound(new LatLonPoint(37.43, 118.67), 5000, true));
        old.setOnPoiSearchListener((DrugstoreMapFragment) f);
        old.searchPOIAsyn();
        ShadowLooper.idleMainLooper();
        assertEquals("黄河诊所:poi_marker_1 东城药店:poi_marker_2 :point4 ", markers(f));
    }

    // a tapped marker gets the pressed icon, the one before its number back; a map tap clears it
    @Test
    public void markerTaps() {
        fix(39.9, 116.4);
        Fragment f = open("药店");
        List<Marker> ms = map(f).getMapScreenMarkers();
        map(f).performMarkerClick(ms.get(0));
        // Tapping a second marker gives the first its number icon back.
        map(f).performMarkerClick(ms.get(1));
        assertEquals("康宁大药房:poi_marker_1 仁和药店:poi_marker_pressed 百草堂药房:poi_marker_3 :point4 ", markers(f));
        // A map tap at the location marker's position clears the pressed icon.
        map(f).performMapClick(ms.get(3).getPosition());
        assertEquals("康宁大药房:poi_marker_1 仁和药店:poi_marker_2 百草堂药房:poi_marker_3 :point4 ", markers(f));
    }

    // a row's call button opens the dialer; navigate without a map app opens the Baidu web route
    @Test
    public void listActions() {
        fix(39.9, 116.4);
        View r = row(open("药店"), 0);
        r.findViewById(R.id.btn_call).performClick();
        Intent i = shadowOf(ctl.get()).getNextStartedActivity();
        // The dial intent carries the first row's phone number.
        assertEquals(Intent.ACTION_DIAL + " tel:010-60000001", i.getAction() + " " + i.getDataString());
        r.findViewById(R.id.btn_navigate).performClick();
        String url = shadowOf(ctl.get()).getNextStartedActivity().getDataString();
        // With no map app installed, navigate opens a web driving route whose src is the encoded
        // POI name.
        assertTrue(url, url.startsWith("http://api.map.baidu.com/direction?origin=") && url.endsWith("&mode=driving&region=&output=html&src=" + Uri.encode("康宁大药房")));
    }

    // gotoMap opens a page titled hosName with one marker there, the camera on it; back pops it
    @Test
    public void hospitalMap() {
        // gotoMap takes its position and title from params; no fix is needed.
        forward("{\"type\":\"native\",\"toPage\":\"gotoMap\",\"params\":{\"latitude\":39.9,\"longitude\":116.4,\"hosName\":\"协和医院\"}}");
        Fragment f = top();
        assertEquals("协和医院", text(f.getView(), R.id.txt_title));
        assertEquals(":point4 ", markers(f));
        assertEquals("39.9,116.4", at(map(f).getMapScreenMarkers().get(0).getPosition()));
        assertEquals("39.9,116.4", at(map(f).getCameraPosition().target));
        // The header's left image pops the map screen.
        f.getView().findViewById(R.id.img_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof MainFragment);
    }

    // MedicalRecommendation searches 医院; location off shows the dialog, a timeout the toast
    @Test
    public void hospitalsAndLocationErrors() {
        fix(30.5, 114.3);
        forward("{\"type\":\"native\",\"toPage\":\"MedicalRecommendation\"}");
        assertEquals("附近医院", text(top().getView(), R.id.txt_title));
        assertEquals("江汉医院:poi_marker_1 :point4 ", markers(top()));
        // With both providers off, opening a screen shows the failure dialog.
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, false);
        open("医院");
        assertEquals("定位失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        // GPS is on but has no fix, so the 30 s idle lets the timeout fire and show the toast.
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, null);
        open("医院");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("定位失败！", ShadowToast.getTextOfLatestToast());
    }
}
