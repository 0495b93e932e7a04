// Stand-in for Baidu Map SDK (v2): one marker of an ItemizedOverlay.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
    private GeoPoint point;
    private final String title;
    private Drawable marker;
    float anchorX = 0.5f, anchorY = 1f;

    /**
     * The snippet argument is ignored; the SDK's OverlayItem keeps it for getSnippet.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
    }

    public GeoPoint getPoint() { return point; }
    public void setGeoPoint(GeoPoint point) { this.point = point; }
    public String getTitle() { return title; }
    public Drawable getMarker() { return marker; }
    public void setMarker(Drawable marker) { this.marker = marker; }
    public void setAnchor(float x, float y) { anchorX = x; anchorY = y; }
}
