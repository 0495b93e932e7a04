package com.jk.ad.utils;

import android.util.Log;

import com.jk.ad.listener.OnLogListener;
import com.jk.ad.manage.AdManage;

/** The SDK's log: to logcat when isDebug, and always to the app's log listener if one is set. */
public class LogUtils {

    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
        forward(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
        forward(tag, msg);
    }

    private static void forward(String tag, String msg) {
        OnLogListener listener = AdManage.getInstance().getOnLogListener();
        if (listener != null) listener.onLog(tag + " " + msg);
    }
}
