/*
 * Shows a toast from any thread, with isLong choosing LENGTH_LONG over LENGTH_SHORT. Off the
 * thread stored in EDJApp.UIThread the same work is posted through EDJApp.handler, and on that
 * thread the toast is shown at once.
 */
package cn.obbetor.android.client.util;

import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;

public class Methods {
    public static void showToast(final String message, final boolean isLong) {
        // Compares by identity with the stored thread, so if EDJApp.UIThread is null every call
        // goes through the handler.
        if (Thread.currentThread() != EDJApp.UIThread) {
            EDJApp.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isLong) {
                        Toast.makeText(EDJApp.getInstance(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EDJApp.getInstance(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (isLong) {
                Toast.makeText(EDJApp.getInstance(), message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EDJApp.getInstance(), message, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
