/*
 * Holds a position as three strings that only the constructor sets, and is Serializable so it can
 * go into an Intent or a Bundle. The order longitude, latitude, altitude matches the array that
 * LocationUtils.getLocations returns.
 */
package com.jk.ad.bean;

import java.io.Serializable;

/** A position given to the ad SDK: longitude, latitude, altitude, as text. */
public class LocationInfoBean implements Serializable {
    private String longitude;
    private String latitude;
    private String altitude;

    public LocationInfoBean(String longitude, String latitude, String altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getAltitude() {
        return altitude;
    }
}
