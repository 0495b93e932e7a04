/*
 * Reads the last known fix of each enabled provider without requesting a new one, keeps the newest
 * by fix time, and returns its coordinates as strings in longitude, latitude, altitude order.
 */
package com.jk.ad.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The last known device position as {longitude, latitude, altitude}; "0"s when unknown. */
public class LocationUtils {

    @SuppressLint("MissingPermission")
    public static String[] getLocations(Context context) {
        // The defaults stay when no provider has a fix or when any step throws.
        String[] result = {"0", "0", "0"};
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, so a disabled provider is skipped.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // The later getTime wins, e.g. a recent network fix over an older GPS fix.
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null) {
                result[0] = String.valueOf(best.getLongitude());
                result[1] = String.valueOf(best.getLatitude());
                result[2] = String.valueOf(best.getAltitude());
            }
        } catch (Exception e) {
            LogUtils.i("JK-SDK", "获取位置失败：" + e.getMessage());
        }
        return result;
    }
}
