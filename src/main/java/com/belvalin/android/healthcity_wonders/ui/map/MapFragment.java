/*
 * Map page showing one point. newInstance stores latitude, longitude and title as arguments,
 * onCreate reads them back, and onCreateView binds the views, places one centred marker and moves
 * the camera to it. The embedded MapView needs each lifecycle callback forwarded, so the fragment
 * passes on its resume, pause, save and destroy calls.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseCommonFragment;
import com.belvalin.android.module.utils.ImageUtils;

/**
 * Shows one place (a hospital sent by the page's gotoMap) as a marker on the map, the camera on
 * it, titled with its name.
 */
public class MapFragment extends BaseCommonFragment {

    private static final String LATITUDE_ARG = "latitude";
    private static final String LONGITUDE_ARG = "longitude";
    private static final String TITLE_ARG = "title";

    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.txt_title)
    TextView txtTitle;

    private double latitude;
    private double longitude;
    private String title;

    public static MapFragment newInstance(double latitude, double longitude, String title) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putDouble(LATITUDE_ARG, latitude);
        args.putDouble(LONGITUDE_ARG, longitude);
        args.putString(TITLE_ARG, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read from the arguments so the values survive recreation; onCreateView runs after this
        // and uses them.
        latitude = args.getDouble(LATITUDE_ARG);
        longitude = args.getDouble(LONGITUDE_ARG);
        title = args.getString(TITLE_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, contentView);
        // MapView must receive onCreate with the saved state before its map is used below.
        mapView.onCreate(savedInstanceState);
        txtTitle.setText(title);
        // Tints the arrow white for the title bar; tapping it pops this fragment.
        imgLeft.setImageDrawable(ImageUtils.tintDrawable(context, R.drawable.arrow_right, R.color.white));
        imgLeft.setOnClickListener(view -> pop());

        LatLng position = new LatLng(latitude, longitude);
        AMap aMap = mapView.getMap();
        // An anchor of 0.5, 0.5 puts the icon's centre, rather than its bottom edge, on the point.
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.point4)))
                .position(position));
        // Centres the camera on the point at zoom level 16, without animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        // Wraps the view so the page can also be closed by swiping.
        return attachToSwipeBack(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state into the bundle it gets back in onCreate after
        // recreation.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView holds map resources and must be destroyed together with the page.
        mapView.onDestroy();
    }
}
