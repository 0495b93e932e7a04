// Stand-in for Baidu Map SDK (v2): a point in micro-degrees (latitude and longitude times 1E6).
package com.baidu.platform.comapi.basestruct;

/**
 * Coordinates in micro-degrees; equality compares both ints and hashCode mixes them.
 */
public class GeoPoint {
    private int latitudeE6;
    private int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() { return latitudeE6; }
    public void setLatitudeE6(int v) { latitudeE6 = v; }
    public int getLongitudeE6() { return longitudeE6; }
    public void setLongitudeE6(int v) { longitudeE6 = v; }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && ((GeoPoint) o).latitudeE6 == latitudeE6 && ((GeoPoint) o).longitudeE6 == longitudeE6;
    }

    @Override
    public int hashCode() {
        return latitudeE6 * 31 + longitudeE6;
    }
}
