/*
 * Reads the system's notification switch for the app. Over the activity BaseApplication last saw
 * resumed, it offers a dialog whose positive button opens the app's notification settings screen.
 */
package cn.obbetor.android.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import cn.obbetor.android.base.BaseApplication;

public class NotificationUtils {
    /**
     * Set before the dialog shows, so any answer or dismissal uses up the single ask until the
     * process restarts.
     */
    private static boolean asked;

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as enabled, so no dialog follows.
        return manager == null || manager.areNotificationsEnabled();
    }

    /**
     * When notifications are off, asks once per process, over the activity in front, whether to
     * open the app's notification settings.
     */
    public static void checkAndShowOpenNotificationDialog() {
        final Activity activity = BaseApplication.getResumedActivity();
        // With no usable activity, the method returns before setting asked, so a later call can
        // still ask.
        if (asked || activity == null || activity.isFinishing() || isNotificationEnabled(activity)) return;
        asked = true;
        new AlertDialog.Builder(activity)
                .setTitle("开启通知")
                .setMessage("打开通知后，订单状态变化会及时提醒您")
                .setNegativeButton("暂不", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
