// Stand-in for the TalkingData analytics SDK: events go to the Android log instead of TalkingData's servers.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channel) {
        ab.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        log("init " + appId + " " + channel);
    }

    public static void onEvent(Context context, String id) {
        onEvent(context, id, "", null);
    }

    public static void onEvent(Context context, String id, String label) {
        onEvent(context, id, label, null);
    }

    public static void onEvent(Context context, String id, String label, Map<String, ?> params) {
        log("event " + id + " " + label + (params != null ? " " + params : ""));
    }

    public static void onResume(Activity activity) {
        log("resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        log("pause " + activity.getClass().getSimpleName());
    }

    static void log(String msg) {
        if (LOG_ON) {
            Log.d("TalkingData", msg);
        }
    }
}
