/*
 * Turns a parsed push payload into app reactions: its numeric status picks a handler, which
 * refreshes order or message data and posts a system notification unless the matching screen is
 * already in front. System message prompts are handled for every user, while any other type is
 * dropped when UserStatusManager reports no login. Order pushes refresh booking data and
 * message-style pushes refresh the message list. Each "on foreground" check combines the app's
 * foreground flag with the type of EDJApp's top activity. Each notification shown also takes a
 * wake lock, released five seconds later by a task posted on EDJApp.handler.
 */
package cn.obbetor.android.client.module.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BindCouponActivity;
import cn.obbetor.android.client.activity.FeedbackDetail;
import cn.obbetor.android.client.activity.MessageList;
import cn.obbetor.android.client.activity.Orders;
import cn.obbetor.android.client.beans.PushOrderStatus;
import cn.obbetor.android.client.data.MessageManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.module.order.BookOrderManager;
import cn.obbetor.android.client.module.order.BookOrderPoller;
import cn.obbetor.android.client.module.push.activity.MessageListNotificationHandleActivity;
import cn.obbetor.android.client.module.push.activity.MessageNotificationHandleActivity;
import cn.obbetor.android.client.module.push.activity.OrderNotificationHandleActivity;
import cn.obbetor.android.client.util.BackgroundUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.NotificationUtils;
import cn.obbetor.android.client.util.Utils;
import cn.obbetor.android.client.util.WakeLockUtil;

public class PushDataHandler {

    private static Logger logger = Logger.create(PushDataHandler.class.getSimpleName());

    public static void handle(Context context, PushOrderStatus notify) {
        // PushStatusType.valueOf(int) never returns null: a status with no matching constant
        // becomes Unknown, which has no case in the switch below and so is ignored once the login
        // check passes.
        PushStatusType type = PushStatusType.valueOf(notify.status);

        /** 从未登录未使用过代驾的用户也接受系统推送*/
        if (type == PushStatusType.MessagePrompt) {
            handleMessagePrompt(context, notify);
        } else if (!UserStatusManager.isLogin()) {
            logger.debug("user not login, ignore notify");
            return;
        } else {
            // Every constant except Unknown has a case here; orders and messages split into the
            // handlers below.
            switch (type) {
                case MessagePrompt:
                    handleMessagePrompt(context, notify);
                    break;
                case DriverAcceptOrder:
                    handleDriverAcceptOrder(context, notify);
                    break;
                case OrderStateChanged:
                case DriverRefuseOrder:
                case DriverCancelOrder:
                case DriverWaiting:
                    handleOrderMessage(context, notify);
                    break;
                case CouponMessage:
                    handleCouponMessage(context, notify);
                    break;
                case CommentOrder:
                    handleCommentOrder(context, notify);
                    break;
                case ActivityMessage:
                    handleActivityMessage(context, notify);
                    break;
                case Feedback:
                    handleFeedbackMessage(context, notify);
                    break;
                case Invoice:
                    handleInvoiceMessage(context, notify);
                    break;
            }
        }
    }

    /**
     * 处理系统消息的推送.
     *
     * @param context
     * @param notify
     */
    private static void handleMessagePrompt(Context context, PushOrderStatus notify) {
        showSystemMessageNotification(context, notify);
    }

    /**
     * 处理司机接单的推送，需要刷新订单列表或者当前页面，弹出系统通知
     *
     * @param context
     * @param notify
     */
    private static void handleDriverAcceptOrder(Context context, PushOrderStatus notify) {

        // When the Orders screen is visible, the booking's poller is refreshed at once with the
        // pushed bookingId; any exception there is caught and printed so the list refresh and
        // notification check below still run.
        if (ordersOnForeground()) {
            try {
                BookOrderManager bookOrderManager = EDJApp.getInstance().getBookOrderManager();
                if (bookOrderManager != null) {
                    BookOrderPoller poller = bookOrderManager.getPoller();
                    if (poller != null) {
                        poller.refreshData(notify.bookingId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The booking manager refresh runs whether or not Orders is visible; it is skipped only
        // when EDJApp has no BookOrderManager.
        refreshOrderData();

        // A visible Orders screen gets refreshed data instead of a notification.
        checkAndShowOrderNotification(context, notify);
    }

    /**
     * 处理司机拒绝、取消订单、等候，以及订单状态改变的推送，刷新订单列表，弹出系统通知
     *
     * @param context
     * @param notify
     */
    private static void handleOrderMessage(Context context, PushOrderStatus notify) {
        // Refused, cancelled, waiting and generic state-change pushes skip the poller step of
        // handleDriverAcceptOrder and only refresh and notify.
        refreshOrderData();
        checkAndShowOrderNotification(context, notify);
    }

    /**
     * 处理优惠券的推送，如果不在绑定优惠券页面，刷新消息列表，如果没有在消息列表页面，则弹出系统通知
     *
     * @param context
     * @param notify
     */
    private static void handleCouponMessage(Context context, PushOrderStatus notify) {
        // With the app in front and the coupon-binding screen on top, the push is discarded
        // entirely: no list refresh and no notification.
        if (BackgroundUtils.getInstance().isAppOnForeground()
                && EDJApp.getInstance().getTopActivity() instanceof BindCouponActivity) {
            return;
        } else {
            refreshMessageList();
            checkAndShowMessageListNotification(context, notify);
        }
    }

    /**
     * 处理评论订单的推送，刷新消息列表，弹出系统通知
     *
     * @param context
     * @param notify
     */
    private static void handleCommentOrder(Context context, PushOrderStatus notify) {
        // Comment requests refresh the message list but are shown through the order notification,
        // whose id showOrderNotification picks at random for this type.
        refreshMessageList();
        checkAndShowOrderNotification(context, notify);
    }

    /**
     * 处理活动消息的推送，刷新消息列表，弹出系统通知
     *
     * @param context
     * @param notify
     */
    private static void handleActivityMessage(Context context, PushOrderStatus notify) {
        refreshMessageList();
        checkAndShowMessageListNotification(context, notify);
    }

    /**
     * 处理反馈的推送，刷新消息列表，如果有意见回复的详细页，刷新详细页，否则弹出系统通知
     *
     * @param context
     * @param notify
     */
    private static void handleFeedbackMessage(Context context, PushOrderStatus notify) {
        refreshMessageList();
        // The cast below relies on feedbackDetailOnForeground having just confirmed the top
        // activity is a FeedbackDetail.
        if (feedbackDetailOnForeground()) {
            ((FeedbackDetail) EDJApp.getInstance().getTopActivity()).refresh();
        } else {
            checkAndShowMessageListNotification(context, notify);
        }
    }

    /**
     * Invoice pushes are treated like activity messages: refresh the message list, then notify
     * unless the list is on top.
     */
    private static void handleInvoiceMessage(Context context, PushOrderStatus notify) {
        refreshMessageList();
        checkAndShowMessageListNotification(context, notify);
    }

    /**
     * 刷新消息列表，如果在消息列表页面，刷新内部数据
     */
    private static void refreshMessageList() {
        if (messageListOnForeground()) {
            // The cast relies on messageListOnForeground having just confirmed the top activity
            // type.
            MessageList messageListActivity = (MessageList) EDJApp.getInstance().getTopActivity();
            // The visible list reloads itself using the current login token.
            messageListActivity.requestInfoView(UserStatusManager.getToken());
        } else {
            // 不在消息列表页面，后台刷新消息列表
            MessageManager.getInstance().getMessageList();
        }
    }

    /**
     * 刷新订单列表
     */
    private static void refreshOrderData() {
        // EDJApp may hold no BookOrderManager; the refresh is then skipped without error.
        BookOrderManager bookOrderManager = EDJApp.getInstance().getBookOrderManager();
        if (bookOrderManager != null) {
            bookOrderManager.refreshData();
        }
    }

    /**
     * 如果不在订单列表，弹出提示订单信息的系统通知
     *
     * @param context
     * @param notify
     */
    private static void checkAndShowOrderNotification(Context context, PushOrderStatus notify) {
        if (!ordersOnForeground()) {
            showOrderNotification(context, notify);
        }
    }

    /**
     * 如果不在消息列表页面，弹出提示消息的系统通知
     *
     * @param context
     * @param notify
     */
    private static void checkAndShowMessageListNotification(Context context, PushOrderStatus notify) {
        if (!messageListOnForeground()) {
            showMessageListNotification(context, notify);
        }
    }

    /**
     * 判断订单列表是否在前台显示
     *
     * @return
     */
    private static boolean ordersOnForeground() {
        // Both conditions must hold; for example, Orders on top while the app is in the background
        // yields false, so a notification is still posted.
        return BackgroundUtils.getInstance().isAppOnForeground()
                && EDJApp.getInstance().getTopActivity() instanceof Orders;
    }

    /**
     * 判断意见详细页是否在前台显示.
     * @return
     */
    private static boolean feedbackDetailOnForeground() {
        // Same two-part test as ordersOnForeground, for FeedbackDetail.
        return BackgroundUtils.getInstance().isAppOnForeground()
                && EDJApp.getInstance().getTopActivity() instanceof FeedbackDetail;
    }

    /**
     * 判断消息页是否在前台显示
     *
     * @return
     */
    private static boolean messageListOnForeground() {
        // Same two-part test, for MessageList; used both to pick the refresh path and to suppress
        // notifications.
        return BackgroundUtils.getInstance().isAppOnForeground()
                && EDJApp.getInstance().getTopActivity() instanceof MessageList;
    }

    /**
     * 显示系统通知的消息，点击进入message nofification handle
     *
     * @param context
     * @param notify
     */
    private static void showSystemMessageNotification(final Context context,
            final PushOrderStatus notify) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.small_icon, context.getResources()
                .getString(R.string.app_name), System.currentTimeMillis());

        // Lights are requested both by flag and through the defaults below; auto-cancel dismisses
        // the notification when it is tapped.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Assignment replaces the defaults outright and DEFAULT_VIBRATE is not included, so only
        // the default sound and lights apply.
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;

        // The custom layout shows the push's content text, built by NotificationUtils.
        notification.contentView = NotificationUtils.createMsgNotificationView(context,
                notify.content);

        final Intent intent = new Intent(EDJApp.getInstance().getApplicationContext(),
                MessageNotificationHandleActivity.class);

        // PendingIntent.getActivity starts the activity outside any existing activity context,
        // which requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A fixed id makes each system message replace the previous one, and because the request
        // code is fixed too, FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        final int msgId = 1000001;
        final PendingIntent contentIntent = PendingIntent.getActivity(context, msgId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = contentIntent;

        // Cancelling the old notification first makes the new one post fresh rather than update in
        // place.
        notificationManager.cancel(msgId);
        notificationManager.notify(msgId, notification);
        // The wake lock is held for 5 * 1000 = 5000 ms and released by a runnable on
        // EDJApp.handler; context is final so the runnable can capture it.
        WakeLockUtil.acquireWakeLock(context);

        EDJApp.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WakeLockUtil.releaseWakeLock(context);
            }
        }, (long) 5 * 1000);
    }

    /**
     * 显示系统通知的订单消息，点击进入order nofification handle
     *
     * @param context
     * @param notify
     */
    private static void showOrderNotification(final Context context, final PushOrderStatus notify) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.small_icon, context.getResources()
                .getString(R.string.app_name), System.currentTimeMillis());

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;

        notification.contentView = NotificationUtils.createMsgNotificationView(context,
                notify.content);

        Intent intent = new Intent(EDJApp.getInstance().getApplicationContext(),
                OrderNotificationHandleActivity.class);
        // The raw status is forwarded; the optional fields below are added only when non-null, so
        // a missing field becomes an absent extra rather than a null one.
        intent.putExtra("status", notify.status);

        if (notify.orderId != null) {
            intent.putExtra("order_id", notify.orderId);
        }
        if (notify.bookingId != null) {
            intent.putExtra("booking_id", notify.bookingId);
        }
        if (notify.driverId != null) {
            intent.putExtra("driver_id", notify.driverId);
        }
        if (notify.cancelType != null) {
            intent.putExtra("cancel_type", notify.cancelType);
        }
        if (notify.driverName != null) {
            intent.putExtra("driver_name", notify.driverName);
        }
        if (notify.messageId != null) {
            intent.putExtra("messageId", notify.messageId);
        }
        if (notify.orderNum != null) {
            intent.putExtra("orderNum", notify.orderNum);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null bookingId gives a null tag, which NotificationManager treats as an untagged
        // notification.
        final String tag = notify.bookingId;
        // The id defaults to a random number in 0..999999; for any type but CommentOrder it is
        // taken from orderId when present (the long is cast to int, keeping its low 32 bits, so
        // "12345" gives 12345), else derived from bookingId, so repeated pushes with the same id
        // and tag replace the earlier notification.
        int msgId = (int) (Math.random() * 1000000);
        PushStatusType type = PushStatusType.valueOf(notify.status);
        if (type != PushStatusType.CommentOrder) {
            if (!TextUtils.isEmpty(notify.orderId)) {
                msgId = (int) Long.valueOf(notify.orderId).longValue();
            } else if (!TextUtils.isEmpty(notify.bookingId)) {
                msgId = Utils.createNotifyIdByBookingId(notify.bookingId);
            }
        }
        // The id doubles as the PendingIntent request code, so distinct ids keep distinct intents
        // while a repeated id has its extras overwritten through FLAG_UPDATE_CURRENT.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, msgId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = contentIntent;

        notificationManager.cancel(msgId);
        notificationManager.notify(tag, msgId, notification);
        WakeLockUtil.acquireWakeLock(context);

        // Same five-second wake lock release as the system message notification.
        EDJApp.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WakeLockUtil.releaseWakeLock(context);
            }
        }, (long) 5 * 1000);
    }

    /**
     * 显示消息列表相关的系统通知，点击进入message list nofification handle
     *
     * @param context
     * @param notify
     */
    private static void showMessageListNotification(final Context context,
            final PushOrderStatus notify) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.small_icon, context.getResources()
                .getString(R.string.app_name), System.currentTimeMillis());

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;

        notification.contentView = NotificationUtils.createMsgNotificationView(context,
                notify.content);

        Intent intent = new Intent(EDJApp.getInstance().getApplicationContext(),
                MessageListNotificationHandleActivity.class);
        // Fields are added only when TextUtils.isEmpty is false, so both null and empty strings
        // are left out.
        intent.putExtra("status", notify.status);

        if (!TextUtils.isEmpty(notify.messageId)) {
            intent.putExtra("messageId", notify.messageId);
        }

        if (!TextUtils.isEmpty(notify.url)) {
            intent.putExtra("url", notify.url);
        }

        if (!TextUtils.isEmpty(notify.feedbackId)) {
            intent.putExtra("feedbackId", notify.feedbackId);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final String tag = notify.bookingId;
        // A fresh random id per push means message-list notifications normally pile up instead of
        // replacing each other, each with its own PendingIntent.
        final int msgId = (int) (Math.random() * 1000000);
        final PendingIntent contentIntent = PendingIntent.getActivity(context, msgId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = contentIntent;

        notificationManager.cancel(msgId);
        notificationManager.notify(tag, msgId, notification);
        WakeLockUtil.acquireWakeLock(context);

        // As in the other two builders, the wake lock is released after 5000 ms.
        EDJApp.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WakeLockUtil.releaseWakeLock(context);
            }
        }, (long) 5 * 1000);
    }
}
