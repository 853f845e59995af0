// Stand-in for the AMap search SDK (com.amap.api.services): one place found by a POI search.
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final String tel;
    private final int distance;

    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String tel, int distance) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.tel = tel;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTel() {
        return tel;
    }

    /** Metres from the search centre, -1 for a search without a bound. */
    public int getDistance() {
        return distance;
    }
}
