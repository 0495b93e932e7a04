/*
 * Shows a toast through the application context, so the toast does not hold the calling screen; a
 * null context or null text shows nothing.
 */
package com.velleria.zebra.trade.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil2 {
    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        if (context != null && text != null) {
            Toast.makeText(context.getApplicationContext(), text, duration).show();
        }
    }
}
