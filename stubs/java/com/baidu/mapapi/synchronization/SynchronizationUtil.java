// Stand-in for Baidu Map synchronization SDK: keeps the debug switch.
package com.baidu.mapapi.synchronization;

import android.content.Context;

public class SynchronizationUtil {
    private static boolean debug;

    public static void setDebugEnable(boolean enable, Context context) {
        debug = enable;
    }

}
