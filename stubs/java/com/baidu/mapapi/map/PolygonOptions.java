// Stand-in for Baidu Map SDK: builder of a filled polygon, drawn by MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    Stroke stroke;
    int fillColor = 0xff000000;

    public PolygonOptions points(List<LatLng> points) { this.points = points; return this; }
    public PolygonOptions stroke(Stroke stroke) { this.stroke = stroke; return this; }
    public PolygonOptions fillColor(int fillColor) { this.fillColor = fillColor; return this; }
    public PolygonOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }
    public PolygonOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    /**
     * Builds an anonymous Overlay rather than the SDK's Polygon, so the drawn shape has no getters
     * or setters for its points or colours.
     */
    @Override
    Overlay newOverlay() {
        final List<LatLng> pts = new ArrayList<>(points);
        final Stroke s = stroke;
        final int fill = fillColor;
        return new Overlay() {
            @Override
            void draw(Canvas canvas, Projection projection) {
                if (pts.size() < 3) return;
                Path path = new Path();
                for (int i = 0; i < pts.size(); i++) {
                    Point p = projection.toScreenLocation(pts.get(i));
                    if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
                }
                path.close();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(fill);
                canvas.drawPath(path, paint);
                if (s != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(s.strokeWidth);
                    paint.setColor(s.color);
                    canvas.drawPath(path, paint);
                }
            }
        };
    }
}
