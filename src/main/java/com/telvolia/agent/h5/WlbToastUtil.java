package com.telvolia.agent.h5;

import android.content.Context;
import android.widget.Toast;

// Short toasts with the application context that WlbWebView hands over.
public final class WlbToastUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(String text) {
        if (appContext != null) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        }
    }
}
