/*
 * Decides whether a failed order booking should be shown to the user and, if so, posts a system
 * notification with a fixed message. process returns early when there is no top activity, when the
 * order list is open with the app in the foreground, or when the booking is of Single type.
 * Otherwise showMessageNotification builds the notification, which opens
 * MessageNotificationHandleActivity on tap, and holds a wake lock for five seconds.
 */
package cn.obbetor.android.client.module.order;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.Orders;
import cn.obbetor.android.client.module.push.activity.MessageNotificationHandleActivity;
import cn.obbetor.android.client.util.BackgroundUtils;
import cn.obbetor.android.client.util.NotificationUtils;
import cn.obbetor.android.client.util.WakeLockUtil;

public class BookOrderFailedHandler {

    public void process(OrderBookingItem orderItem) {

        // 当前没有页面，则直接返回
        Activity curActivity = EDJApp.getInstance().getTopActivity();
        if (curActivity == null) {
            return;
        }

        //当前在订单页面且应用在前台，则不提示
        if (curActivity instanceof Orders && BackgroundUtils.getInstance().isAppOnForeground()) {
            return;
        }

        //Single 类型的订单失败不提示
        if(orderItem.getSubmitInfo().getBookingType()==OrderBookingType.Single) {
            return;
        }

        String msg = "您的订单派单失败";
        showMessageNotification(EDJApp.getInstance().getApplicationContext(), msg);
    }

    private void showMessageNotification(Context context, String msg) {
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getResources().getString(R.string.app_name);

        // Uses the legacy constructor and a custom content view; sound and lights come from the
        // defaults set below.
        Notification notification = new Notification(R.drawable.small_icon, title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        notification.contentView = NotificationUtils.createMsgNotificationView(context, msg);

        Intent notificationIntent = new Intent(EDJApp.getInstance().getApplicationContext(), MessageNotificationHandleActivity.class);

        // The activity is launched from outside any activity context, which requires a new task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same number serves as the PendingIntent request code and the notification id, so
        // each failure replaces the previous notification instead of stacking another.
        int MSGNOTIFICATION = 1000002;
        PendingIntent contentItent = PendingIntent.getActivity(context, MSGNOTIFICATION, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentItent;
        // Cancelling first makes the notification post anew rather than update in place.
        notificationMgr.cancel(MSGNOTIFICATION);
        notificationMgr.notify(MSGNOTIFICATION, notification);

        // The wake lock is acquired here and released on the app handler 5000 ms later.
        WakeLockUtil.acquireWakeLock(context);
        EDJApp.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WakeLockUtil.releaseWakeLock(context);
            }
        }, 5000);
    }
}
