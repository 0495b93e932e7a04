package cn.obbetor.android.client.data;

import com.baidu.mapapi.GeoPoint;

/** A driver's position on the older map, from the latitude and longitude strings of an order's driver. */
public class DriverItem {
    private final double latitude;
    private final double longitude;

    public DriverItem(String latitude, String longitude) {
        this.latitude = parse(latitude);
        this.longitude = parse(longitude);
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public GeoPoint getPoint() {
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }
}
