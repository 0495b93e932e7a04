// Stand-in for Baidu Map SDK (v2): the shape of a Graphic (a polyline of GeoPoints).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
    GeoPoint[] points = new GeoPoint[0];

    public void setPolyLine(GeoPoint[] points) {
        this.points = points;
    }
}
