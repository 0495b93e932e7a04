/*
 * Raises a system notification when order dispatch fails, but only for non-single order types and
 * only when the user is not looking at the orders screen in the foreground. The notification opens
 * MessageNotificationHandleActivity and uses a fixed id, so a new one replaces the last. A wake
 * lock is held for five seconds after posting.
 */
package cn.obbetor.android.client.order.booking;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.push.activity.MessageNotificationHandleActivity;
import cn.obbetor.android.client.util.AppStateMonitor;
import cn.obbetor.android.client.util.WakeLockUtil;

import java.lang.reflect.Method;

public class OrderDispatchNotifier {
    public void notifyDispatchFailure(OrderType orderType) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        // Nothing happens when the top activity is null. Otherwise a notification is due unless
        // OrdersActivity is on top while the app is in the foreground.
        if (activity != null && ((activity instanceof OrdersActivity) == false || AppStateMonitor.getInstance().isAppOnTop() == false)) {
            if (orderType == OrderType.Single) {
                return;
            } else {
                showNotification(EDJApp.getInstance().getApplicationContext(), "您的订单派单失败");
            }
        }
    }

    private void showNotification(Context context, String message) {
        Intent intent = new Intent(EDJApp.getInstance().getApplicationContext(), MessageNotificationHandleActivity.class);

        // The activity is started from a notification rather than from an existing activity, so it
        // needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1000002, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String appName = context.getResources().getString(R.string.app_name);

        Notification notification;

        // Notification.Builder.build only exists from Jelly Bean on, so older devices fill in the
        // notification fields by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification();
            notification.icon = R.drawable.icon_small;
            notification.tickerText = appName;

            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            // Sound, Lights
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            Class<? extends Notification> clazz = notification.getClass();
            try {
                // setLatestEventInfo is looked up by reflection, so this compiles where the SDK no
                // longer declares it. If the call fails, the error is printed and the notification
                // is still posted without its title and text.
                Method method = clazz.getDeclaredMethod("setLatestEventInfo", new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
                method.invoke(notification, new Object[]{context, context.getResources().getString(R.string.app_name), message, contentIntent});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setContentIntent(contentIntent) // 设置PendingIntent
                    .setSmallIcon(R.drawable.icon_small) // 设置状态栏内的小图标
                    .setWhen(System.currentTimeMillis()); // 发送时间
            notification = builder.build(); // 获取构建好的Notification


        }
        // Cancelling the same id first removes any earlier dispatch-failure notification before
        // the new one is posted.
        notificationManager.cancel(1000002);
        notificationManager.notify(1000002, notification);

        // The wake lock is released by a post on the app's handler 5000 ms later.
        WakeLockUtil.acquireWakeLock(context);
        EDJApp.handler.postDelayed(new Runnable() {
             @Override
             public void run() {
                WakeLockUtil.releaseWakeLock(context);
             }
        }, 5000);
    }
}
