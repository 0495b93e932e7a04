// Stand-in for Baidu Map SDK (v1): a point in micro-degrees.
package com.baidu.mapapi;

public class GeoPoint extends com.baidu.platform.comapi.basestruct.GeoPoint {
    public GeoPoint(int latitudeE6, int longitudeE6) {
        super(latitudeE6, longitudeE6);
    }
}
