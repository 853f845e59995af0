/*
 * Finds places matching a keyword within 5 km of the user's position and shows them as numbered
 * map markers and as a list whose items can start navigation or a phone call. onCreateView sets up
 * the map, title bar and list, then asks for location permission; whatever the answer,
 * LocationHelper is started, and a successful fix stores latitude, longitude and city and leads
 * through onLocationReady to initMap and searchPoi. The asynchronous result arrives in
 * onPoiSearched, which refills the poiItems list shared with the adapter and redraws the markers
 * through PoiOverlay. Marker taps swap one marker at a time to a pressed icon, tracked in
 * selectedMarker, and the fragment forwards its create, resume, pause, save and destroy calls to
 * the MapView.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.location.LocationHelper;
import com.belvalin.android.healthcity_wonders.ui.base.BaseCommonFragment;
import com.belvalin.android.module.utils.CoordinateUtils;
import com.belvalin.android.module.utils.ImageUtils;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SchedulerUtils;
import com.belvalin.android.module.utils.ChannelUtils;
import com.belvalin.android.module.utils.ToastUtils;


import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class DrugstoreMapFragment extends BaseCommonFragment
        implements AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener,
        PoiSearch.OnPoiSearchListener, PoiAdapter.OnPoiItemClickListener {

    /**
     * Argument key for the search keyword; newInstance writes it and onCreate reads it.
     */
    private static String KEYWORD_ARG = "KEYWORD";

    private static final String TAG = "DrugstoreMapFragment";

    @BindView(R.id.mapView)
    MapView mapview;
    @BindView(R.id.rcy_list)
    RecyclerView rcyList;
    @BindView(R.id.ll_title)
    LinearLayout llTitle;
    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_right)
    TextView txtRight;

    /**
     * The marker currently showing the pressed icon, or null; resetSelectedMarker restores its
     * numbered icon and clears this field.
     */
    private Marker selectedMarker;
    /**
     * Always reset to 0 before a search, so only the first page of results is requested.
     */
    private int pageNum = 0;
    private AMap aMap;
    private PoiOverlay poiOverlay;// poi图层
    private List<PoiItem> poiItems;// poi数据
    private Marker locationMarker; // 当前位置
    private LatLonPoint centerPoint = null;
    private PoiSearch.Query query;
    private Marker lastClickedMarker;
    private PoiSearch poiSearch;
    private List<PoiItem> pois;
    private PoiResult poiResult; // poi返回的结果
    private EditText searchEdit;
    private PoiAdapter adapter;
    /**
     * Default keyword, kept when the fragment has no arguments; the dongying channel replaces it
     * in initTitleBar.
     */
    private String keyword = "药店";
    private String city;
    /**
     * Last fix from LocationHelper; both stay 0.00 until onLocationSuccess, so before then the web
     * navigation fallback uses 0,0 as its origin.
     */
    private double latitude = 0.00;
    private double longitude = 0.00;

    public static DrugstoreMapFragment newInstance(String keyword) {
        DrugstoreMapFragment fragment = new DrugstoreMapFragment();
        Bundle args = new Bundle();
        args.putString(KEYWORD_ARG, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getString returns whatever was stored, so a null passed to newInstance
            // replaces the default keyword with null.
            keyword = getArguments().getString(KEYWORD_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_drugstore_map, container, false);
        ButterKnife.bind(this, contentView);
        // Passing savedInstanceState lets the MapView restore what onSaveInstanceState stored for
        // it.
        mapview.onCreate(savedInstanceState);// 此方法必须重写
        initTitleBar();
        requestLocationPermission();
        // poiItems is created once and handed to the adapter; onPoiSearched changes it in place
        // and then notifies, so it must not be reassigned.
        poiItems = new ArrayList<>();
        adapter = new PoiAdapter(getContext().getApplicationContext(), poiItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rcyList.setLayoutManager(linearLayoutManager);
        rcyList.setAdapter(adapter);
        adapter.setOnPoiItemClickListener(this);
        rcyList.setItemAnimator(new DefaultItemAnimator());
        return attachToSwipeBack(contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }

    /**
     * 导航到目标点
     *
     * @param latitude  目标点纬度
     * @param longitude 目标点经度
     * @param name      终点
     */
    @Override
    public void onNavigate(double latitude, double longitude, String name) {
        navigateTo(latitude, longitude, name);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map outside a marker removes the highlight from the selected marker.
        if (selectedMarker != null)
            resetSelectedMarker();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers with an attached object are treated as POI markers; a marker without one only
        // clears the current selection.
        if (marker.getObject() != null) {
            try {
                // If the object is not a PoiItem the cast throws before selectedMarker changes, so
                // the selection stays as it was.
                PoiItem mCurrentPoi = (PoiItem) marker.getObject();
                if (selectedMarker == null) {
                    selectedMarker = marker;
                } else {
                    // The previous marker gets its numbered icon back before the new one is
                    // marked, so only one marker looks pressed at a time.
                    resetSelectedMarker();
                    selectedMarker = marker;
                }
                lastClickedMarker = marker;
                marker.setIcon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.poi_marker_pressed)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (selectedMarker != null) {
            resetSelectedMarker();
        }
        // Returning true consumes the tap, so the SDK's default marker handling does not run.
        return true;
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Only result code 1000 counts as success; any other code is shown to the user as a bare
        // number.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A result whose query differs from the one last stored in query, such as one from
                // an earlier search, is dropped without any message.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    pois = poiResult.getPois();
                    poiItems.clear();
                    poiItems.addAll(pois);

                    adapter.notifyDataSetChanged();

                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    if (pois != null && pois.size() > 0) {
                        if (selectedMarker != null) {
                            resetSelectedMarker();
                        }
                        if (poiOverlay != null) {
                            poiOverlay.removeFromMap();
                        }
                        // clear removes every marker, the location marker included, which is why
                        // the center marker is drawn again below after the new overlay.
                        aMap.clear();
                        // PoiOverlay gets the same markerIcons that resetSelectedMarker later uses
                        // to restore a marker's icon by its index.
                        poiOverlay = new PoiOverlay(aMap, pois, getContext(), markerIcons);
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();

                        // Re-adds the current-position marker at centerPoint with the point4 icon;
                        // this new marker is not stored in locationMarker.
                        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(BitmapFactory
                                                .decodeResource(getResources(), R.drawable.point4)))
                                .position(new LatLng(centerPoint.getLatitude(),
                                        centerPoint.getLongitude())));
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        // When nothing matched but the service suggests other cities, those are
                        // listed in a toast.
                        showSuggestedCities(suggestionCities);
                    } else {
                        ToastUtils.showShort(getContext(), "没有搜索到结果");
                    }
                }
            } else {
                ToastUtils.showShort(getContext(), "没有搜索到结果");
            }
        } else {
            ToastUtils.showShort(getContext(), String.valueOf(rcode));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    /**
     * The query is always built, but a search is sent only once centerPoint is set, which happens
     * in onLocationReady.
     */
    protected void searchPoi() {
        pageNum = 0;
        query = new PoiSearch.Query(keyword, "", city);// 第一个参数表示查询关键字，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // A page size of 10 matches the ten entries of markerIcons.
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageNum);// 设置查第一页

        if (centerPoint != null) {
            try {
                // If the PoiSearch constructor throws AMapException, the search is abandoned with
                // only a stack trace.
                poiSearch = new PoiSearch(getContext(), query);
            } catch (AMapException e) {
                e.printStackTrace();
                return;
            }
            // Results come back through onPoiSearched on this fragment; the true flag in the bound
            // below asks for results sorted by distance.
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以centerPoint为圆心，其周围5000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 5000, true));
            poiSearch.searchPOIAsyn(); // 异步搜索
        }
    }

    /**
     * Ten numbered marker icons indexed by a POI's position in the result; positions 10 and above
     * fall back to marker_other_highlight in resetSelectedMarker.
     */
    private int[] markerIcons = {R.drawable.poi_marker_1, R.drawable.poi_marker_2,
            R.drawable.poi_marker_3, R.drawable.poi_marker_4,
            R.drawable.poi_marker_5, R.drawable.poi_marker_6,
            R.drawable.poi_marker_7, R.drawable.poi_marker_8,
            R.drawable.poi_marker_9, R.drawable.poi_marker_10};

    /**
     * Takes the first available of three routes: the AMap app with the coordinates as given, the
     * Baidu Maps app with coordinates converted by toBaiduCoordinate, or the Baidu web route page
     * opened through a URI intent.
     */
    private void navigateTo(double latitude, double longitude, String name) {
        if (isAppInstalled("com.autonavi.minimap")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("androidamap://route?sourceApplication=健康城市" +
                            "&dlat=" + latitude
                            + "&dlon=" + longitude
                            + "&dname=" + Uri.encode(name)
                            + "&dev=0&t=1"));
            getContext().startActivity(intent);
        } else if (isAppInstalled("com.baidu.BaiduMap")) {
            // toBaiduCoordinate takes longitude then latitude, and its result is read as [0]
            // longitude and [1] latitude, which is why the URI lists index 1 before index 0.
            double[] baiduLocation = CoordinateUtils.toBaiduCoordinate(longitude, latitude);

            try {
                // Intent.getIntent parses the intent: URI, including scheme and package, and
                // throws URISyntaxException on malformed input, which is only logged.
                Intent intent = Intent.getIntent("intent://map/direction?"
                        + "destination=latlng:" + baiduLocation[1] + "," + baiduLocation[0] + "|name:" + Uri.encode(name)
                        + "&mode=driving&region=" + "&src=#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                getContext().startActivity(intent);
            } catch (URISyntaxException e) {
                Log.e("intent", e.getMessage());
            }
        } else {
            // The web route starts at this fragment's stored fix (this.latitude, this.longitude),
            // while the parameters of the same names give the destination.
            try {
                double[] originLocation = CoordinateUtils.toBaiduCoordinate(this.longitude, this.latitude);
                double[] destinationLocation = CoordinateUtils.toBaiduCoordinate(longitude, latitude);
                Intent intent = Intent.getIntent("http://api.map.baidu.com/"
                        + "direction?" + "origin="
                        + originLocation[1] + ","
                        + originLocation[0]
                        + "&destination="
                        + destinationLocation[1] + ","
                        + destinationLocation[0] + "&mode=driving&" + "region="
                        + city + "&" + "output=html&" + "src="
                        + Uri.encode(name));
                getContext().startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isAppInstalled(String packageName) {
        // A package counts as installed when its directory under /data/data exists; no
        // PackageManager query is made.
        File file = new File("/data/data/" + packageName);
        return file.exists();
    }

    /**
     * 提示选择合适的城市查找
     */
    private void showSuggestedCities(List<SuggestionCity> cities) {
        // Builds one line per suggested city, with its name, city code and ad code, and shows them
        // all in a single short toast.
        String information = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            information += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtils.showShort(getContext(), information);

    }

    /**
     * 拨打电话
     */
    @Override
    public void onCall(String mobile) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }

    /**
     * 恢复之前选中的marker
     */
    private void resetSelectedMarker() {
        // Requires poiOverlay and selectedMarker to be non-null, and each caller checks
        // selectedMarker first. The marker's index in the overlay picks the icon: index 3 restores
        // poi_marker_4, while index 12 gets marker_other_highlight.
        int index = poiOverlay.getPoiIndex(selectedMarker);
        if (index < markerIcons.length) {
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(getResources(), markerIcons[index])));
        } else {
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(getResources(), R.drawable.marker_other_highlight)));
        }
        selectedMarker = null;
    }

    @SuppressLint("SetTextI18n")
    private void initTitleBar() {
        llTitle.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        imgLeft.setImageDrawable(ImageUtils.tintDrawable(AppApplication.getAppContext(), R.drawable.arrow_right, R.color.white));
        String channel = ChannelUtils.getChannel(_mActivity, "SD");
        if (!TextUtils.isEmpty(channel) && "dongying".equals(channel)) {
            txtTitle.setText("诊所药店");
            // This runs after onCreate, so on the dongying channel the argument keyword is
            // replaced before searchPoi reads it.
            this.keyword = "药店|诊所";
        } else {
            txtTitle.setText("附近" + keyword);
        }
        Resources resources = AppApplication.getAppContext().getResources();
        llTitle.setBackgroundColor(resources.getColor(R.color.colorPrimary));
        txtTitle.setTextColor(resources.getColor(R.color.white));
        // The left arrow pops this fragment off the stack.
        imgLeft.setOnClickListener(view -> pop());
    }

    private void onLocationReady() {
        // centerPoint is set before initMap and searchPoi because both read it, and searchPoi
        // sends nothing while it is null.
        centerPoint = new LatLonPoint(latitude, longitude);
        initMap();
        searchPoi();
    }

    private void initMap() {
        // Map listeners and the location marker are set up only on the first call; later calls
        // only move the camera.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(AppApplication.getAppContext().getResources(), R.drawable.point4)))
                    .position(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude())));
        }

        // Each call centers the camera on the stored fix at zoom level 14.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
    }

    private void showLocationErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("定位失败")
                .setMessage("请手动在手机设置中开启定位服务开关！")
                .setPositiveButton("确定", null).show();
    }

    private void requestLocationPermission() {
        // The subscription goes into the inherited compositeDisposable together with the
        // fragment's other subscriptions.
        compositeDisposable.add(new RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(granted -> {
                    // 无论是否授权都尝试定位
                    new LocationHelper(getContext()).startLocation(new LocationHelper.LocationListener() {
                        @Override
                        public void onLocationSuccess(double latitude, double longitude, String city) {
                            // The explicit DrugstoreMapFragment.this is needed because the
                            // callback parameters shadow these fields.
                            DrugstoreMapFragment.this.latitude = latitude;
                            DrugstoreMapFragment.this.longitude = longitude;
                            DrugstoreMapFragment.this.city = city;
                            onLocationReady();
                        }

                        @Override
                        public void onLocationError(int locationCode, String locationInfo) {
                            LogUtil.verbose(TAG, "定位失败！errorCode:" + locationCode + ",errorInfo:" + locationInfo);
                            // The permission-or-off code gets a dialog asking the user to turn on
                            // location, and any other code gets only a short toast; in both cases
                            // no search is made.
                            if (locationCode == LocationHelper.ERROR_NO_PERMISSION_OR_OFF) {
                                showLocationErrorDialog();
                            } else {
                                ToastUtils.showShort(getContext(), "定位失败！");
                            }
                        }
                    });
                }));
    }

}
