/*
 * Draws POIs as markers and keeps the markers it added. The same instance can later remove them,
 * fit all POIs in the camera, or map a tapped marker back to its list index. addToMap must run
 * first, or removeFromMap and getPoiIndex have nothing to work on.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.belvalin.android.healthcity_wonders.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One marker per POI, the i-th with markerIcons[i] and carrying its PoiItem as the marker object.
 */
public class PoiOverlay {

    private final AMap aMap;
    private final List<PoiItem> pois;
    private final Context context;
    private final int[] markerIcons;
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(AMap aMap, List<PoiItem> pois, Context context, int[] markerIcons) {
        this.aMap = aMap;
        this.pois = pois;
        this.context = context;
        this.markerIcons = markerIcons;
    }

    public void addToMap() {
        for (int i = 0; i < pois.size(); i++) {
            // POIs beyond the icon array share one fallback icon: with 10 icons, the 11th POI
            // onward gets marker_other_highlight.
            int icon = i < markerIcons.length ? markerIcons[i] : R.drawable.marker_other_highlight;
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(toLatLng(pois.get(i)))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), icon))));
            // A marker click handler can read the POI straight from the marker with getObject.
            marker.setObject(pois.get(i));
            markers.add(marker);
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        // Cleared so that a later addToMap starts indexing from zero again.
        markers.clear();
    }

    /** Moves the camera so that every POI is in view. */
    public void zoomToSpan() {
        // With no POIs there are no bounds to fit, so the camera stays where it is.
        if (pois.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (PoiItem poi : pois) {
            builder.include(toLatLng(poi));
        }
        // The 5 px padding keeps the outermost markers just inside the view.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
    }

    /** The marker's position in the POI list, -1 for a marker of another overlay. */
    public int getPoiIndex(Marker marker) {
        // Markers are kept in add order, matching the POI list, so this index is also the POI's
        // index. Before addToMap, or after removeFromMap, every marker gives -1.
        return markers.indexOf(marker);
    }

    private static LatLng toLatLng(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
