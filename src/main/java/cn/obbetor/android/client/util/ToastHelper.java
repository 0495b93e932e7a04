/*
 * Forwards a non-empty message with a non-null context to the shared ToastManager, which shows it
 * centred.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.text.TextUtils;

public class ToastHelper {


    public static void showToast(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (context == null) {
            return;
        }
        ToastManager.getInstance().show(context, msg);
    }
}
