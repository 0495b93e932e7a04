/*
 * Thin wrappers over android.util.Log: d and debug both log at debug level, and warn logs at
 * warning level.
 */
package com.velleria.zebra.trade.common.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
