// Stand-in for the Crashlytics 1.x crash SDK: start only logs; crashes stay with the default handler.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        Log.i("Crashlytics", "start " + context.getPackageName());
    }
}
