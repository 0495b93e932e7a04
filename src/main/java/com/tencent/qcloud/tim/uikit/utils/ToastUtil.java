/*
 * Posts each toast to a handler on the main looper, so callers on any thread get it shown there,
 * in the order posted.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.TUIKit;

// Toasts from any thread, shown on the main thread with TUIKit's application context.
public class ToastUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The context is checked when the post runs; if there is none, the message is
                // dropped.
                if (TUIKit.getAppContext() != null) {
                    Toast.makeText(TUIKit.getAppContext(), message, duration).show();
                }
            }
        });
    }
}
