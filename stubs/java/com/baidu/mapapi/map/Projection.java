// Stand-in for Baidu Map SDK: converts between map points and screen pixels (Mercator, 2^(18-zoom) metres a pixel).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
    private static final double R = 6378137;
    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    static double mx(double lng) { return R * Math.toRadians(lng); }
    static double my(double lat) { return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)); }
    static double mpp(float zoom) { return Math.pow(2, 18 - zoom); }

    static float zoomToFit(LatLngBounds b, int w, int h) {
        double dx = mx(b.northeast.longitude) - mx(b.southwest.longitude);
        double dy = my(b.northeast.latitude) - my(b.southwest.latitude);
        double need = Math.max(dx / w, dy / h);
        return need <= 0 ? 18f : (float) Math.floor(18 - Math.log(need) / Math.log(2));
    }

    private Point center() {
        return status.targetScreen != null ? status.targetScreen : new Point(width / 2, height / 2);
    }

    /**
     * Uses only the target, zoom and targetScreen of the status, so map rotation and overlook are
     * not applied as they are in the SDK.
     */
    public Point toScreenLocation(LatLng p) {
        Point c = center();
        double m = mpp(status.zoom);
        return new Point((int) Math.round(c.x + (mx(p.longitude) - mx(status.target.longitude)) / m),
                (int) Math.round(c.y - (my(p.latitude) - my(status.target.latitude)) / m));
    }

    public LatLng fromScreenLocation(Point p) {
        Point c = center();
        double m = mpp(status.zoom);
        double x = mx(status.target.longitude) + (p.x - c.x) * m, y = my(status.target.latitude) - (p.y - c.y) * m;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2), Math.toDegrees(x / R));
    }

}
