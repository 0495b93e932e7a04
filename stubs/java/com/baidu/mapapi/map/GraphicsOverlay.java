// Stand-in for Baidu Map SDK (v2): keeps Graphics by id and draws their lines on the MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsOverlay extends Overlay {
    private final MapView mapView;
    private final Map<Long, Graphic> graphics = new LinkedHashMap<>();
    private long nextId = 1;

    public GraphicsOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public long setData(Graphic g) {
        long id = nextId++;
        graphics.put(id, g);
        mapView.refresh();
        return id;
    }

    public void removeGraphic(long id) {
        graphics.remove(id);
        mapView.refresh();
    }

    public void removeAll() {
        graphics.clear();
        mapView.refresh();
    }

    @Override
    void draw(Canvas canvas, Projection p) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (Graphic g : graphics.values()) {
            GeoPoint[] pts = g.geometry.points;
            if (pts.length < 2) continue;
            Path path = new Path();
            for (int i = 0; i < pts.length; i++) {
                Point s = p.toScreenLocation(new LatLng(pts[i].getLatitudeE6() / 1E6, pts[i].getLongitudeE6() / 1E6));
                if (i == 0) path.moveTo(s.x, s.y); else path.lineTo(s.x, s.y);
            }
            Symbol.Color c = g.symbol == null ? null : g.symbol.lineColor;
            paint.setColor(c == null ? 0xff0000ff : android.graphics.Color.argb(c.alpha, c.red, c.green, c.blue));
            paint.setStrokeWidth(g.symbol == null ? 5 : g.symbol.lineWidth);
            canvas.drawPath(path, paint);
        }
    }
}
