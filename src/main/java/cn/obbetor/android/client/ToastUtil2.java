/*
 * Shows short toasts from any thread by posting to EDJApp's main-thread handler; a null context or
 * empty message shows nothing.
 */
package cn.obbetor.android.client;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Short toasts from any thread; empty messages are skipped. */
public class ToastUtil2 {

    public static void show(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        EDJApp.handler.post(new Runnable() {
            public void run() {
                // The application context outlives the caller, so the toast can still show after
                // an activity has finished.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }
}
