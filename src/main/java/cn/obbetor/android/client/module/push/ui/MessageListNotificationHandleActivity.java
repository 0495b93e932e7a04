/*
 * Trampoline activity for message-list push notifications. It checks login, marks the pushed
 * message read, and then routes on the push type to coupons, feedback, invoice history or an
 * activity page before finishing itself. Activity and care pushes open a web page when a url extra
 * exists and a plain text screen otherwise. Both of those cases also report a push-open tracking
 * event.
 */
package cn.obbetor.android.client.module.push.ui;

import cn.obbetor.android.client.module.push.activity.PushBaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.data.message.model.MessageItem;
import cn.obbetor.android.client.push.notify.PushType;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.activity.feedback.FeedbackListActivity;
import cn.obbetor.android.client.activity.order.invoice.InvoiceHistoryActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.ReportParams;
import cn.obbetor.android.client.util.AppStateMonitor;

public class MessageListNotificationHandleActivity extends PushBaseActivity {
    private Logger logger = Logger.create("MessageListNotificationHandleActivity");

    /**
     * True only when the app is in the foreground and its top activity is a FeedbackListActivity,
     * which lets openFeedbackList call refreshAndJump on that instance instead of starting
     * another.
     */
    private static boolean isFeedbackListShowing() {
        return AppStateMonitor.getInstance().isAppOnTop() && EDJApp.getInstance().getTopActivity() instanceof FeedbackListActivity;
    }

    private void openCouponsList() {
        Intent intent = new Intent(this, CouponsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startNewActivity(intent);
    }

    private void openFeedbackList() {
        if (isFeedbackListShowing()) {
            FeedbackListActivity activity = (FeedbackListActivity) EDJApp.getInstance().getTopActivity();
            activity.refreshAndJump();
        } else {
            // Otherwise a new list is started in a new task, with the autoJump extra set to true.
            Intent intent = new Intent(this, FeedbackListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("autoJump", true);
            startNewActivity(intent);
        }
    }

    private void openInvoiceHistory() {
        Intent intent = new Intent(this, InvoiceHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startNewActivity(intent);
    }

    /**
     * Title extra of the last handled activity message; it gets the fixed default only when a url
     * is present and no title was sent.
     */
    private String title;

    private void handleActivityMessage(Intent intent) {
        final String url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        logger.debug("handleActivityMessage, url = " + url + ", title=" + title);

        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(title)) {
                title = "活动";
            }

            // When isNewApp is set, the web page start is posted 500 ms later on a Handler for the
            // current looper, so onCreate's finish() runs before the page opens.
            if (isNewApp) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EDJBaseWebViewActivity.start(MessageListNotificationHandleActivity.this, url, true, true);
                    }
                }, 500);
            } else {
                EDJBaseWebViewActivity.start(this, url, true, true);
            }
        } else {
            // With no url, the MessageItem under message_info is forwarded unchanged to the plain
            // text screen, which finishes itself if that item is null.
            Intent messageIntent = new Intent(this, PushMessageWithoutUrlActivity.class);
            MessageItem messageItem = (MessageItem) intent.getSerializableExtra("message_info");
            messageIntent.putExtra("message_info", messageItem);
            startActivity(messageIntent);
        }

        // 埋点，推送点击
        String actId = intent.getStringExtra("actId");
        // The report sends the push's actId (null when absent), the stored device token, action
        // "2", the current epoch milliseconds, the fixed app key and the version name.
        ReportParams reportParams = ReportParams.Builder.create()
                .setActId(actId)
                .setDeviceToken(EDJApp.getInstance().getLocalStore().getDeviceToken())
                .setAction("2")
                .setTimestamp(String.valueOf(System.currentTimeMillis()))
                .setAppKey(String.valueOf(10000002))
                .setAppVersion(UpgradeManager.getVersionName())
                .build();

        EventReporter.report(EventPage.PushOpenEvent.getValue(), EventAction.Visit.getValue(), reportParams);

    }

    private void handleMessageId(Intent intent) {
        // Exceptions are only printed, so a failure here never stops the routing that follows in
        // onCreate.
        try {
            String messageId = intent.getStringExtra("messageId");

            // The read mark needs a message id, a logged-in user and an existing unread manager;
            // if any is missing, the step is silently skipped.
            if (messageId != null) {
                if (UserSession.isLoggedIn()) {
                    if (EDJApp.getInstance().getUnreadManager() != null) {
                        EDJApp.getInstance().getUnreadManager().markRead(messageId);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate");

        // For isNewApp, a logged-in user's info is refreshed with a null callback before routing.
        if (isNewApp) {
            if (UserSession.isLoggedIn()) {
                UserSession.refreshUserInfo(null);
            }
        }

        // Logged-out users get no navigation or read marking; the activity closes at once.
        if (!UserSession.isLoggedIn()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // A missing status extra is looked up as -1. Push types not listed in the switch open
        // nothing and only reach finish().
        PushType pushType = PushType.fromCode(intent.getIntExtra("status", -1));

        // 处理推送的messageId
        handleMessageId(intent);

        switch (pushType) {
            case CouponMessage:
                openCouponsList();
                break;
            case ActivityMessage:
            case TakeCareMessage:
                handleActivityMessage(intent);
                break;
            case Feedback:
                openFeedbackList();
                break;
            case Invoice:
                openInvoiceHistory();
                break;
        }
        finish();
    }
}
