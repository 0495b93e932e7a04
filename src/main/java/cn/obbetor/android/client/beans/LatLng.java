/*
 * Serializable degree point of the app itself, distinct from the Baidu LatLng that Address uses.
 */
package cn.obbetor.android.client.beans;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

/** A point in degrees; converts to and from the map's micro-degree GeoPoint. */
public class LatLng implements Serializable {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LatLng fromGeoPoint(GeoPoint point) {
        // Divides micro-degrees by 1e6, e.g. 39915000 gives 39.915.
        return new LatLng(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
    }

    public GeoPoint toGeoPoint() {
        // Rounds to the nearest micro-degree, e.g. 39.9150004 gives 39915000.
        return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
    }
}
