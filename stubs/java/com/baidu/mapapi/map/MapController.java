// Stand-in for Baidu Map SDK (v2): moves and zooms a MapView's camera and keeps its gesture switches.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView mapView;
    private boolean zoomWithTouchCenter, rotateWithTouchCenter;

    protected MapController(MapView mapView) {
        this.mapView = mapView;
    }

    private static LatLng toLatLng(GeoPoint g) {
        return new LatLng(g.getLatitudeE6() / 1E6, g.getLongitudeE6() / 1E6);
    }

    public void setCenter(GeoPoint p) { mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(toLatLng(p))); }
    public void animateTo(GeoPoint p) { setCenter(p); }
    public float setZoom(float zoom) { mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(zoom)); return mapView.getMap().status.zoom; }
    public boolean zoomIn() { mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomIn()); return true; }
    public boolean zoomOut() { mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomOut()); return true; }
    public void setZoomGesturesEnabled(boolean b) { mapView.getMap().getUiSettings().setZoomGesturesEnabled(b); }
    public void setScrollGesturesEnabled(boolean b) { mapView.getMap().getUiSettings().setScrollGesturesEnabled(b); }
    public void setOverlookingGesturesEnabled(boolean b) { mapView.getMap().getUiSettings().setOverlookingGesturesEnabled(b); }
    public void setZoomWithTouchEventCenterEnabled(boolean b) { zoomWithTouchCenter = b; }
    public void setRotateWithTouchEventCenterEnabled(boolean b) { rotateWithTouchCenter = b; }
}
