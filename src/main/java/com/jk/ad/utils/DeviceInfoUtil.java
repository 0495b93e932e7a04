/*
 * Returns the device's Android release string as Build.VERSION.RELEASE gives it.
 */
package com.jk.ad.utils;

import android.os.Build;

public class DeviceInfoUtil {

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
