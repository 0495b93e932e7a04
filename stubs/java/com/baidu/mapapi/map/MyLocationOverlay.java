// Stand-in for Baidu Map SDK (v2): draws the user's position (LocationData) on a MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class MyLocationOverlay extends Overlay {
    private final MapView mapView;
    private LocationData data;

    public MyLocationOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setData(LocationData data) {
        this.data = data;
        mapView.refresh();
    }

    @Override
    void draw(Canvas canvas, Projection p) {
        if (data == null) return;
        Point pt = p.toScreenLocation(new LatLng(data.latitude, data.longitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff1e88e5);
        canvas.drawCircle(pt.x, pt.y, 12, paint);
    }
}
