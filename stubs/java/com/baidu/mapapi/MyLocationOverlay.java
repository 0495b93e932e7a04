// Stand-in for Baidu Map SDK (v1): the user's position overlay, with the location and compass switches.
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends com.baidu.mapapi.map.MyLocationOverlay {
    private boolean myLocation, compass;

    public MyLocationOverlay(Context context, MapView mapView) {
        super(mapView);
    }

    public boolean enableMyLocation() { myLocation = true; return true; }
    public boolean enableCompass() { compass = true; return true; }
}
