/*
 * Turns an incoming push payload into app-side reactions. handlePush maps the numeric status to a
 * PushType and dispatches to a handler for that type. Most handlers check whether the app is in
 * the foreground and which activity is on top, using AppStateMonitor and EDJApp. They then refresh
 * that screen in place, open a screen directly, or fall back to a system notification. The three
 * notification builders (message list, order, system message) each wrap a PendingIntent aimed at a
 * dedicated handling activity and pass it to showNotification. showNotification applies the global
 * notification switch, the Android 8 channel and a short wake lock.
 */
package cn.obbetor.android.client.push.notify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.ad.model.AdLink;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.order.booking.OrderPollingManager;
import cn.obbetor.android.client.data.message.MessageLoader;
import cn.obbetor.android.client.data.message.model.MessageItem;
import cn.obbetor.android.client.common.log.LogFiles;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.ReportParams;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.account.LevelUpActivity;
import cn.obbetor.android.client.module.account.event.LoginEvent2;
import cn.obbetor.android.client.module.ad.ui.PopWindowActivity;
import cn.obbetor.android.client.activity.feedback.FeedbackDetailActivity;
import cn.obbetor.android.client.module.message.ui.MessageListActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.push.ui.MessageListNotificationHandleActivity;
import cn.obbetor.android.client.module.push.ui.OrderNotificationHandleActivity;
import cn.obbetor.android.client.module.push.ui.SystemMessageNotificationHandleActivity;
import cn.obbetor.android.client.util.AppStateMonitor;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.UrlUtil;
import cn.obbetor.android.client.util.WakeLockUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PushDataHandler {

    private static Logger LOG = Logger.create("PushDataHandler");


    /**
     * Posts the order notification only when OrdersActivity is not on top, since that screen
     * already shows order state; in the background isOrdersShowing is false, so the notification
     * always goes out.
     */
    private static void notifyOrderStatus(Context context, PushData pushData) {
        if (isOrdersShowing()) {
            return;
        }
        notifyOrder(context, pushData);
    }

    public static void handlePush(Context context, PushData pushData) {
        // fromCode returns Unknown for any code the enum lacks, and Unknown falls to the default
        // branch and does nothing; listed types with no case here, such as CurrentOrderTrace or
        // SQOrderStateChanged, are ignored the same way.
        PushType pushType = PushType.fromCode(pushData.status);
        LOG.debug("notify, " + pushData, new Object[0]);

        // MessagePrompt is tested before the login check, so it is the only type still shown to a
        // logged-out user; every other type is dropped when UserSession reports no login.
        if (pushType == PushType.MessagePrompt) {
            // 消息提醒
            handleMessagePrompt(context, pushData);
            return;
        } else if (!UserSession.isLoggedIn()) {
            LOG.debug("user not login, ignore notify", new Object[0]);
            return;
        }

        Logger.d("pushhh", "type:" + pushType, new Object[0]);

        switch (pushType) {
            case DriverAcceptOrder:
                handleDriverAcceptOrder(context, pushData);
                break;
            case OrderStateChanged:
            case DriverRefuseOrder:
            case DriverCancelOrder:
            case DriverWaiting:
            case AppointmentAccepted:
            case AppointmentTimeout:
            case AppointmentStart:
            case AppointmentDriverCancel:
                handleOrderStateChanged(context, pushData);
                break;
            case DispatchTimeout:
                // DispatchTimeout first shows the content as a toast, then takes the same
                // refresh-and-notify path as the other order-state changes.
                ToastUtil.showMessage(pushData.content);
                handleOrderStateChanged(context, pushData);
                break;
            case CouponMessage:
                handleCoupon(context, pushData);
                break;
            case CommentOrder:
                handleCommentOrder(context, pushData);
                break;
            case ActivityMessage:
            case TakeCareMessage:
                handleActivityMessage(context, pushData);
                break;
            case Feedback:
                // 反馈
                handleFeedback(context, pushData);
                break;
            case Invoice:
                handleInvoice(context, pushData);
                break;
            case ShareActive:
                handleShareActive(context, pushData);
                break;
            case PreCommitOrder:
                handlePreCommitOrder(context, pushData);
                break;
            case Common:
                handleCommon(context, pushData);
                break;
            case LevelUp:
                handleLevelUp(context, pushData);
                break;
            case DriveStart:
            case ArriveWashCarStore:
            case FinishWashCarService:
            case TimeOrderDispatchSuccess:
            case TimeOrderDispatchFaild:
            case TimeOrderOpenOrder:
                handleDriveProgress(context, pushData);
                break;
            case CashPayChosen:
            case OnlinePayChosen:
                handlePayChosen(context, pushData);
                break;
            case UploadLog:
                // UploadLog produces no UI at all, only the log upload.
                LogFiles.upload();
                break;
            case PopWindow:
                handlePopWindow(context, pushData);
                break;
            default:
                break;
        }
    }

    private static void handleActivityMessage(Context context, PushData pushData) {
        // Builds push-open tracking parameters from the push's activity id, the stored device
        // token, action "1", the current time in milliseconds and the app version, then reports
        // them before the message list is refreshed and a notification is considered.
        ReportParams params = ReportParams.Builder.create()
                .setActId(pushData.actId)
                .setDeviceToken(EDJApp.getInstance().getLocalStore().getDeviceToken())
                .setAction("1")
                .setTimestamp(String.valueOf(System.currentTimeMillis()))
                .setAppKey(String.valueOf(10000002))
                .setAppVersion(UpgradeManager.getVersionName()).build();

        EventReporter.report(EventPage.PushOpenEvent.getValue(), EventAction.Visit.getValue(), params);
        refreshMessageList();
        notifyUnlessMessageListOpen(context, pushData);
    }

    private static void handleCommentOrder(Context context, PushData pushData) {
        // Refreshes the message list, but notifies through the order path, so only OrdersActivity
        // on top suppresses the notification, not the message list.
        refreshMessageList();
        notifyOrderStatus(context, pushData);
    }

    private static void handleCommon(Context context, PushData pushData) {
        // In the foreground the push becomes an in-app dialog on the top activity, and only if at
        // least one of title, content or url is non-empty; with a null top activity or all three
        // empty nothing is shown and nothing is posted.
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity != null) {
                if (!TextUtils.isEmpty(pushData.title) || !TextUtils.isEmpty(pushData.content)
                        || !TextUtils.isEmpty(pushData.url)) {
                    DialogUtils.showPushDialog(topActivity, pushData.title, pushData.content, pushData.url, pushData.btnName);
                }
            }
        } else {
            notifySystemMessage(context, pushData);
        }
    }

    private static void handleCoupon(Context context, PushData pushData) {
        // A coupon push is dropped entirely while CouponsListActivity is on top; otherwise the
        // message list is refreshed and a notification posted unless the message list is open.
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity instanceof CouponsListActivity) {
                return;
            }
        }
        refreshMessageList();
        notifyUnlessMessageListOpen(context, pushData);
    }

    private static void handleDriverAcceptOrder(Context context, PushData pushData) {
        // When the orders screen is on top and the push carries a bookingId, all driver-state
        // polling is restarted so that screen picks up the accepted driver; any exception here is
        // caught and printed so the steps below still run.
        if (isOrdersShowing()) {
            try {
                BookOrderManager locationService = EDJApp.getInstance().getLocationService();
                if (locationService != null) {
                    OrderPollingManager supporter = locationService.getDriverStateLoader();
                    if (supporter != null) {
                        if (!TextUtils.isEmpty(pushData.bookingId)) {
                            supporter.restartAll();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Order polling is restarted whatever screen is showing; the notification afterwards is
        // suppressed only by OrdersActivity.
        refreshOrderTrace();
        notifyOrderStatus(context, pushData);
    }

    private static void handleFeedback(Context context, PushData pushData) {
        refreshMessageList();
        // With the feedback detail on top it reloads its details in place instead of notifying;
        // the cast relies on isFeedbackShowing having just checked the top activity's type.
        if (isFeedbackShowing()) {
            FeedbackDetailActivity activity = (FeedbackDetailActivity) EDJApp.getInstance().getTopActivity();
            activity.loadDetails();
        } else {
            notifyUnlessMessageListOpen(context, pushData);
        }
    }

    private static void handleInvoice(Context context, PushData pushData) {
        refreshMessageList();
        notifyUnlessMessageListOpen(context, pushData);
    }

    private static void handleMessagePrompt(Context context, PushData pushData) {
        // A message prompt always becomes a system notification, with no foreground or login
        // check.
        notifySystemMessage(context, pushData);
    }

    private static void handleOrderStateChanged(Context context, PushData pushData) {
        refreshOrderTrace();
        notifyOrderStatus(context, pushData);
    }

    private static void handlePopWindow(Context context, PushData pushData) {
        // Two independent actions follow: a notification when content is non-empty, and a popup ad
        // when mPopWindow has a non-empty cleaned img; a push may trigger both, either or neither.
        if (pushData == null) {
            return;
        }

        String content = pushData.content;
        if (!TextUtils.isEmpty(content)) {
            // The tap intent mimics a launcher start of HomeActivity; NEW_TASK is needed because
            // the context need not be an activity, and RESET_TASK_IF_NEEDED brings an existing
            // task forward as a launcher tap would.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(context, HomeActivity.class);
            i.setComponent(cn);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // A random value from 0 to 999999 serves as request code, notification id and, as a
            // string, the tag, so each pop-window push normally gets its own notification instead
            // of updating an earlier one.
            int Id = (int) (Math.random() * 1000000);
            PendingIntent pi = null;
            pi = PendingIntent.getActivity(context, Id, i, PendingIntent.FLAG_UPDATE_CURRENT);

            showNotification(context, pi, context.getResources().getString(R.string.app_name),
                    content, Id, String.valueOf(Id));
        }
        AdLink bdpushad = pushData.mPopWindow;
        if (bdpushad != null) {
            // Both ad fields pass through UrlUtil.clean; img is handed over as the scheme URL and
            // url as the h5 URL, and the popup opens only when the img part is non-empty.
            String schemeUrl = UrlUtil.clean(bdpushad.img);
            String h5Url = UrlUtil.clean(bdpushad.url);
            if (!TextUtils.isEmpty(schemeUrl)) {
                PopWindowActivity.start(schemeUrl, h5Url);
            }
        }
    }

    private static void handlePreCommitOrder(Context context, PushData pushData) {

        // A push without shareOrderId is ignored; in the foreground the order history detail for
        // that id opens at once, in the background a system notification is posted.
        if (TextUtils.isEmpty(pushData.shareOrderId)) {
            return;
        }

        // 前台处理/跳至client, 后台跳至系统消息
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            LOG.debug("收到预报单Push，应用在前台，跳转到在线支付, order_id=" + pushData.shareOrderId, new Object[0]);
            OrderHistoryDetailActivityNew.start(context, pushData.shareOrderId);
        } else {
            notifySystemMessage(context, pushData);
        }
    }

    private static void handleShareActive(Context context, final PushData pushData) {

        // Needs shareOrderId. In the foreground with a live top activity, activityType "2" and "1"
        // share through the same branches and differ only in the fallback WeChat title: a fixed
        // text for "2", the push content for "1". Any other activityType shares nothing but is
        // still logged.
        if (TextUtils.isEmpty(pushData.shareOrderId)) {
            return;
        }

        // 前台处理/跳至client, 后台跳至系统消息
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
                return;
            }
            final ShareManager shareManager = ShareManager.getInstance();
            if (pushData.activityType.equals("2")) {
                // Without bonus info the nested mShareInfo fields are preferred; when that is
                // absent the push's own wx fields, content and url are used instead.
                if (pushData.mBonusInfo == null) {
                    if (pushData.mShareInfo != null) {
                        String wechatTitle = TextUtils.isEmpty(pushData.mShareInfo.shareTitle) ? "推荐一位奖10元，上不封顶" : pushData.mShareInfo.shareTitle;
                        shareManager.share(wechatTitle, pushData.mShareInfo.shareTitle, pushData.mShareInfo.shareDesc,
                                pushData.mShareInfo.shareImg, pushData.mShareInfo.url, pushData.showType, "push", pushData.shareOrderId, pushData.seedId, pushData.activityChannel, true);
                    } else {
                        shareManager.share(pushData.content, pushData.wxTitle, pushData.wxSummary,
                                pushData.wxThumbUrl, pushData.url, pushData.showType, "push", pushData.shareOrderId, pushData.seedId, pushData.activityChannel, true);
                    }
                } else {
                    // With bonus info the top image is loaded as a Bitmap first, and
                    // shareWithBonus runs only in onResourceReady, so an empty image URL or a
                    // failed load means no share. Loading through the application context keeps
                    // the request off the top activity's lifecycle.
                    if (!TextUtils.isEmpty(pushData.mBonusInfo.imgTopRed)) {
                        Glide.with(EDJApp.getInstance()).asBitmap().load(pushData.mBonusInfo.imgTopRed).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                shareManager.shareWithBonus(pushData.mBonusInfo, bitmap, pushData.mShareInfo,
                                        pushData.shareOrderId, pushData.seedId, pushData.activityChannel, true);

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
                    }

                }
            } else if (pushData.activityType.equals("1")) {
                if (!TextUtils.isEmpty(pushData.shareOrderId)) {
                    if (pushData.mBonusInfo == null) {
                        if (pushData.mShareInfo != null) {
                            String wechatTitle = TextUtils.isEmpty(pushData.mShareInfo.shareTitle) ? pushData.content : pushData.mShareInfo.shareTitle;
                            shareManager.share(wechatTitle, pushData.mShareInfo.shareTitle, pushData.mShareInfo.shareDesc,
                                    pushData.mShareInfo.shareImg, pushData.mShareInfo.url, pushData.showType, "push", pushData.shareOrderId, pushData.seedId, pushData.activityChannel, true);
                        } else {
                            shareManager.share(pushData.content, pushData.wxTitle, pushData.wxSummary,
                                    pushData.wxThumbUrl, pushData.url, pushData.showType, "push", pushData.shareOrderId, pushData.seedId, pushData.activityChannel, true);
                        }
                    } else {
                        if (!TextUtils.isEmpty(pushData.mBonusInfo.imgTopRed)) {
                            Glide.with(EDJApp.getInstance()).asBitmap().load(pushData.mBonusInfo.imgTopRed).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    shareManager.shareWithBonus(pushData.mBonusInfo, bitmap, pushData.mShareInfo,
                                            pushData.shareOrderId, pushData.seedId, pushData.activityChannel, true);

                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                        }
                    }
                }
            }

            LOG.debug("应用在前台，当前activity:" + topActivity.getLocalClassName() + " - shareActive: notify.url=" + pushData.url + ", notify.orderId=" + pushData.shareOrderId, new Object[0]);
        } else {
            notifySystemMessage(context, pushData);
        }
    }

    private static void handlePayChosen(Context context, PushData pushData) {
        // A pay-choice push without shareOrderId is ignored.
        if (TextUtils.isEmpty(pushData.shareOrderId)) {
            return;
        }

        if (AppStateMonitor.getInstance().isAppOnTop()) {
            // On the orders screen or the order detail the user is already looking at the order,
            // so only a notification is posted; on any other foreground screen the order detail
            // opens directly.
            Activity topActivity = EDJApp.getInstance().getTopActivity();
            // 在OrdersActivity/OrderHistoryDetailActivity中发送通知
            if (topActivity instanceof OrdersActivity
                    || topActivity instanceof OrderHistoryDetailActivityNew) {
                notifySystemMessage(context, pushData);
            } else {
                // 其他页面: 跳转到订单详情
                OrderHistoryDetailActivityNew.start(context, pushData.shareOrderId);
            }
        } else {
            notifySystemMessage(context, pushData);
        }
    }

    private static void handleLevelUp(Context context, PushData pushData) {
        // levelUpShown is set before either branch, and LoginEvent2 carrying null is posted to
        // adEventBus after both, so subscribers get it whether the app is in front or not.
        AppState.levelUpShown = true;
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            // 升级后，显示升级特权提示
            LevelUpActivity.start(pushData.imgUrl, pushData.url, pushData.level);
        } else {
            notifySystemMessage(context, pushData);
        }
        AppGlobals.adEventBus.post(new LoginEvent2(null));
    }

    private static void handleDriveProgress(Context context, final PushData pushData) {
        // In the foreground only OrdersActivity reacts, reloading the order by orderNumber on its
        // UI thread; other foreground screens ignore the push. In the background the order
        // notification is posted.
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            if (EDJApp.getInstance().getTopActivity() instanceof OrdersActivity) {
                final OrdersActivity activity = (OrdersActivity) EDJApp.getInstance().getTopActivity();
                activity.runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(pushData.orderNumber)) {
                        activity.loadOrder(pushData.orderNumber);
                    }
                });
            }
        } else {
            notifyOrderStatus(context, pushData);
        }
    }

    /**
     * 消息列表通知
     */
    private static void notifyMessageList(Context context, PushData pushData) {
        // Carries status plus whichever of messageId, url, title, feedbackId and actId are
        // non-empty; title, content and actId are also packed into a MessageItem under
        // "message_info" for the handling activity.
        Intent i = new Intent(context.getApplicationContext(),
                MessageListNotificationHandleActivity.class);
        i.putExtra("status", pushData.status);

        if (!TextUtils.isEmpty(pushData.messageId)) {
            i.putExtra("messageId", pushData.messageId);
        }

        if (!TextUtils.isEmpty(pushData.url)) {
            i.putExtra("url", pushData.url);
        }

        if (!TextUtils.isEmpty(pushData.title)) {
            i.putExtra("title", pushData.title);
        }

        if (!TextUtils.isEmpty(pushData.feedbackId)) {
            i.putExtra("feedbackId", pushData.feedbackId);
        }

        MessageItem itme = new MessageItem();
        itme.title = pushData.title;
        itme.content = pushData.content;

        if (!TextUtils.isEmpty(pushData.actId)) {
            i.putExtra("actId", pushData.actId);
            itme.actId = pushData.actId;
        }
        i.putExtra("message_info", itme);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tag is bookingId, which message-type pushes may leave null or empty; the
        // notification is then identified by the random id alone.
        String sign = pushData.bookingId;

        String message = pushData.content;

        // A random request code from 0 to 999999, also used as the notification id, gives each
        // message its own PendingIntent, so FLAG_UPDATE_CURRENT only matters if two ids happen to
        // match.
        int id = (int) (Math.random() * 1000000);

        PendingIntent pi = null;

        pi = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(context, pi, context.getResources().getString(R.string.app_name), message,
                id, sign);
    }

    private static void notifyOrder(Context context, PushData pushData) {
        Intent i = new Intent(context.getApplicationContext(),
                OrderNotificationHandleActivity.class);
        // The extras pass the order identifiers under the keys OrderNotificationHandleActivity
        // reads; null fields are put as they are.
        i.putExtra("type", pushData.status);
        i.putExtra("order_num", pushData.orderNum);
        i.putExtra("order_id", pushData.driveOrderId);
        i.putExtra("message_id", pushData.messageId);
        i.putExtra("order_number", pushData.orderNumber);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        String sign;
        // The tag falls back to the status code when bookingId is empty, and the notification
        // identity is the tag together with the id.
        if (TextUtils.isEmpty(pushData.bookingId)) {
            sign = "" + pushData.status;
        } else {
            sign = pushData.bookingId;
        }

        // The random id is replaced by the first non-empty of driveOrderId (parsed as a long and
        // narrowed to int), bookingId (parsed as int), and the hash codes of shareOrderId or
        // orderNumber. Example: driveOrderId "12345", no bookingId, status 1 gives tag "1" and id
        // 12345; a later status-1 push for that order replaces it, while status 6 gets tag "6" and
        // shows separately.
        int id = (int) (Math.random() * 1000000);
        if (!TextUtils.isEmpty(pushData.driveOrderId)) {
            id = (int) AppUtil.parseLong(pushData.driveOrderId);
        } else if (!TextUtils.isEmpty(pushData.bookingId)) {
            id = AppUtil.parseInt(pushData.bookingId);
        } else if (!TextUtils.isEmpty(pushData.shareOrderId)) {
            id = pushData.shareOrderId.hashCode();
        } else if (!TextUtils.isEmpty(pushData.orderNumber)) {
            id = pushData.orderNumber.hashCode();
        }

        PendingIntent pi = null;

        pi = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(context, pi, context.getResources().getString(R.string.app_name), pushData.content,
                id, sign);
    }

    private static void notifySystemMessage(Context context, PushData pushData) {
        Intent i = new Intent(context.getApplicationContext(),
                SystemMessageNotificationHandleActivity.class);
        // The whole PushData travels as the "push_data" extra, so
        // SystemMessageNotificationHandleActivity gets every field rather than a chosen subset.
        i.putExtra("push_data", pushData);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String sign;
        if (TextUtils.isEmpty(pushData.bookingId)) {
            sign = "" + pushData.status;
        } else {
            sign = pushData.bookingId;
        }

        // A random id keeps each system message as a separate notification and PendingIntent.
        int id = (int) (Math.random() * 1000000);

        PendingIntent pi = null;

        pi = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification title is always the app name; this string becomes the body text,
        // pushTitle for Common pushes and content for every other type.
        String title;
        if (PushType.fromCode(pushData.status) == PushType.Common) {
            title = pushData.pushTitle;
        } else {
            title = pushData.content;
        }
        showNotification(context, pi, context.getResources().getString(R.string.app_name), title, id, sign);
    }

    private static void notifyUnlessMessageListOpen(Context context, PushData pushData) {
        if (isMessageListShowing()) {
            return;
        }
        notifyMessageList(context, pushData);
    }

    private static boolean isMessageListShowing() {
        // True only when the app is in the foreground and MessageListActivity is the top activity;
        // isFeedbackShowing and isOrdersShowing apply the same test to their own activity classes.
        boolean result = false;
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            final Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity instanceof MessageListActivity) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 刷新当前订单
     */
    private static void refreshOrderTrace() {
        // Skipped when getLocationService returns null, so no order polling restarts in that case.
        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().restartOrderPolling();
        }
    }

    /**
     * 反馈详情页是否在前台
     */
    private static boolean isFeedbackShowing() {
        boolean result = false;
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            final Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity instanceof FeedbackDetailActivity) {
                result = true;
            }
        }
        return result;
    }

    private static void showNotification(Context context, PendingIntent intent, String title,
                                         String text, int id, String sign) {
        // With notifications switched off in AppState it returns before building anything, so no
        // notification is posted and no wake lock is taken.
        if (!AppState.notificationEnabled) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        // The builder's channel id is the package name, the same id as the channel created below
        // on Android 8 and later.
        Notification notification = new NotificationCompat.Builder(context, context.getPackageName())
                .setWhen(System.currentTimeMillis())
                .setTicker((CharSequence) title)
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) text)
                .setSmallIcon(R.drawable.icon_small)
                .setLargeIcon(bitmap)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setDefaults(5)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
        // Assigning flags replaces the whole field, leaving only FLAG_AUTO_CANCEL set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            // 兼容Android 8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating the channel before every notify is harmless because the platform keeps
                // an existing channel with the same id and does not change its importance.
                NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                        AppHelper.getNotificationChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
                manager.notify(sign, id, notification);
            } else {
                manager.notify(sign, id, notification);
            }
        }

        // The wake lock is held for 5000 ms after posting and then released by a delayed task on
        // EDJApp.handler.
        WakeLockUtil.acquireWakeLock(context);
        EDJApp.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WakeLockUtil.releaseWakeLock(context);
            }
        }, 5000L);
    }

    private static void refreshMessageList() {
        // When the list is on top it reloads itself with the session token; otherwise the unread
        // manager refreshes with a null listener, so nothing is called back.
        if (isMessageListShowing()) {
            // 更新消息列表
            MessageListActivity activity = (MessageListActivity) EDJApp.getInstance().getTopActivity();
            activity.loadMessages(UserSession.getToken());
        } else if (EDJApp.getInstance().getUnreadManager() != null) {
            // 更新消息列表和未读计数
            EDJApp.getInstance().getUnreadManager()
                    .refresh((MessageLoader.MessageListener) null);
        }
    }

    private static boolean isOrdersShowing() {
        boolean result = false;
        if (AppStateMonitor.getInstance().isAppOnTop()) {
            final Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity instanceof OrdersActivity) {
                result = true;
            }
        }
        return result;
    }

}
