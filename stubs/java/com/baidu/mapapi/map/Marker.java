// Stand-in for Baidu Map SDK: a marker on the map, keeping position, icon and anchor, drawn by MapView.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;


public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX, anchorY, alpha;
    String title;
    boolean clickable = true;

    Marker(MarkerOptions o) {
        position = o.position;
        icon = o.icon;
        anchorX = o.anchorX;
        anchorY = o.anchorY;
        alpha = o.alpha;
        title = o.title;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; changed(); }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; changed(); }
    public void setAnchor(float x, float y) { anchorX = x; anchorY = y; changed(); }
    public void setAlpha(float alpha) { this.alpha = alpha; changed(); }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }

    public void setPositionWithInfoWindow(LatLng position) {
        LatLng old = this.position;
        this.position = position;
        if (map != null) map.moveInfoWindows(old, position);
        changed();
    }

    Rect bounds(Projection projection) {
        Bitmap b = icon == null ? null : icon.getBitmap();
        if (b == null || position == null) return null;
        Point p = projection.toScreenLocation(position);
        int left = (int) (p.x - anchorX * b.getWidth()), top = (int) (p.y - anchorY * b.getHeight());
        return new Rect(left, top, left + b.getWidth(), top + b.getHeight());
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        Rect r = bounds(projection);
        if (r != null) canvas.drawBitmap(icon.getBitmap(), r.left, r.top, null);
    }
}
