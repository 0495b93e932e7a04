// Stand-in for Baidu Map SDK (v1): moves and zooms the old MapView.
package com.baidu.mapapi;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapController extends com.baidu.mapapi.map.MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        super(mapView);
        this.mapView = mapView;
    }

    public void zoomToSpan(int latSpanE6, int lngSpanE6) {
        LatLng c = mapView.getMap().getMapStatus().target;
        double dLat = latSpanE6 / 2E6, dLng = lngSpanE6 / 2E6;
        LatLngBounds b = new LatLngBounds.Builder().include(new LatLng(c.latitude - dLat, c.longitude - dLng))
                .include(new LatLng(c.latitude + dLat, c.longitude + dLng)).build();
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b));
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(c));
    }
}
