// Stand-in for Baidu Map SDK (v2): a set of OverlayItems drawn on a MapView; a tap on one calls onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final MapView mapView;
    private final ArrayList<Item> items = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(Item item) { items.add(item); mapView.refresh(); }
    public boolean removeItem(Item item) { boolean r = items.remove(item); mapView.refresh(); return r; }
    public boolean updateItem(Item item) { mapView.refresh(); return items.contains(item); }
    public boolean removeAll() { items.clear(); mapView.refresh(); return true; }
    public ArrayList<Item> getAllItem() { return items; }
    public Item getItem(int index) { return items.get(index); }
    public int size() { return items.size(); }

    protected boolean onTap(int index) {
        return false;
    }

    private Drawable markerOf(Item it) {
        return it.getMarker() != null ? it.getMarker() : defaultMarker;
    }

    private android.graphics.Rect bounds(Projection p, Item it) {
        Drawable d = markerOf(it);
        if (d == null || it.getPoint() == null) return null;
        Point pt = p.toScreenLocation(new LatLng(it.getPoint().getLatitudeE6() / 1E6, it.getPoint().getLongitudeE6() / 1E6));
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        int l = (int) (pt.x - it.anchorX * w), t = (int) (pt.y - it.anchorY * h);
        return new android.graphics.Rect(l, t, l + w, t + h);
    }

    boolean tap(Projection p, int x, int y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            android.graphics.Rect r = bounds(p, items.get(i));
            if (r != null && r.contains(x, y)) return onTap(i);
        }
        return false;
    }

    @Override
    void draw(Canvas canvas, Projection p) {
        for (Item it : items) {
            android.graphics.Rect r = bounds(p, it);
            if (r == null) continue;
            Drawable d = markerOf(it);
            d.setBounds(r);
            d.draw(canvas);
        }
    }
}
