// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): a plain view in place of the map renderer. It draws nothing; it keeps its AMap (markers, listeners, camera).
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here; AMap's MapView sets up its map when this is called.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    // The renderer's drawing loop would pause and resume here; this stand-in draws nothing.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
