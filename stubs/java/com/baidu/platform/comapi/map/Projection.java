// Stand-in for Baidu Map SDK (v2): converts GeoPoints to and from screen pixels of a MapView.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
    private final com.baidu.mapapi.map.Projection projection;

    public Projection(com.baidu.mapapi.map.Projection projection) {
        this.projection = projection;
    }

    public Point toPixels(GeoPoint g, Point out) {
        Point p = projection.toScreenLocation(new LatLng(g.getLatitudeE6() / 1E6, g.getLongitudeE6() / 1E6));
        if (out == null) return p;
        out.set(p.x, p.y);
        return out;
    }

}
