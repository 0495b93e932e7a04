/*
 * Routes a tap on a message-list push notification to the page it refers to. For a logged-in user,
 * the int "status" extra becomes a PushType and the message named by "messageId" is marked read.
 * The type then picks a handler: activity and care messages open their link in a web page or show
 * plain text, while invoice, coupon and feedback messages open their own lists. Both branches of
 * onCreate end in finish(), so this activity never stays on screen; the only delayed work is the
 * 500 ms web-page start when isNewApp is set.
 */
package cn.obbetor.android.client.activity.push;

import cn.obbetor.android.client.module.push.activity.PushBaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.activity.account.MyAccountActivity;
import cn.obbetor.android.client.activity.feedback.FeedbackListActivity;
import cn.obbetor.android.client.activity.order.invoice.InvoiceHistoryActivity;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.message.model.MessageItem;
import cn.obbetor.android.client.push.notify.PushType;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.common.log.Logger;

/**
 * 消息列表中的推送消息处理.
 */

public class MessageListNotificationHandleActivity extends PushBaseActivity {
    private Logger logger = Logger.create("MessageListNotificationHandleActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate");

        // On a cold start a logged-in user's info is refreshed; the session is kept. If the login
        // check below fails, the activity just finishes without opening anything.
        if (isNewApp && UserSession.isLoggedIn()) {
            UserSession.refreshUserInfo(null);
        }

        if (UserSession.isLoggedIn() == false) {
            finish();
        } else {
            Intent intent = getIntent();
            // An absent "status" extra reads as -1 before PushType.fromCode maps it.
            PushType messageType = PushType.fromCode(intent.getIntExtra("status", -1));

            // Marking happens before the switch, so a message counts as read even when its type
            // opens nothing.
            markMessageRead(intent);

            // Types not named in the cases start no page, and the activity just finishes.
            switch (messageType) {
                case ActivityMessage:
                case TakeCareMessage:
                    handleActivityMessage(intent);
                    break;
                case Invoice:
                    handleInvoiceMessage(intent);
                    break;
                case CouponMessage:
                    openCouponPage(intent);
                    break;
                case Feedback:
                    handleFeedbackMessage(intent);
                    break;
            }

            finish();
        }


    }

    /**
     * 标记消息为已读
     */
    private void markMessageRead(Intent intent) {
        // Nothing is marked when "messageId" is missing. An exception from the unread manager is
        // printed and swallowed, so routing in onCreate still goes ahead.
        try {
            String messageId = intent.getStringExtra("messageId");
            if (messageId != null) {
                if (UserSession.isLoggedIn()) {
                    EDJApp.getInstance().getUnreadManager().markRead(messageId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开代金券列表
     */
    private void openCouponPage(Intent intent) {
        Intent myCoupon = new Intent(this, MyAccountActivity.class);
        // The "type" value is passed as it stands. NEW_TASK with SINGLE_TOP reuses an account page
        // already on top of the task instead of stacking another.
        myCoupon.putExtra("type", "CONPONS");
        myCoupon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myCoupon.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startNewActivity(myCoupon);
    }

    private String pushTitle;

    /**
     * 处理活动消息
     */
    private void handleActivityMessage(Intent intent) {
        final String url = intent.getStringExtra("url");
        // pushTitle keeps the push's title and falls back to 活动 when empty, while the web page
        // itself is started with an empty title.
        pushTitle = intent.getStringExtra("title");

        logger.debug("handleActivityMessage, url = " + url + ", title=" + pushTitle);

        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(pushTitle)) {
                pushTitle = "活动";
            }

            // With isNewApp set, the start is posted 500 ms later on a Handler created here, so it
            // runs after onCreate has already called finish(); otherwise it starts at once.
            if (isNewApp) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EDJWebViewActivity.start(MessageListNotificationHandleActivity.this, "", url, true, true, false);
                    }
                }, 500);
            } else {
                EDJWebViewActivity.start(this, "", url, true, true, false);
            }

        } else {
            // Without a url, the serialized MessageItem is forwarded unchanged, and
            // PushMessageWithoutUrlActivity closes itself if it is null.
            Intent messageIntent = new Intent(this, PushMessageWithoutUrlActivity.class);

            MessageItem info = (MessageItem) intent.getSerializableExtra("message_info");
            messageIntent.putExtra("message_info", info);
            startActivity(messageIntent);
        }
    }

    /**
     * 处理反馈消息
     */
    private void handleFeedbackMessage(Intent intent) {
        // A feedback list already showing is refreshed in place rather than stacked again;
        // otherwise a new one is started with autoJump set.
        if (isFeedbackListShowing()) { //FeedbackListActivity页面已经显示
            FeedbackListActivity feedbackActivity = (FeedbackListActivity) EDJApp.getInstance().getTopActivity();
            feedbackActivity.refreshAndJump();
        } else {
            Intent feedbackIntent = new Intent(this, FeedbackListActivity.class);
            feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            feedbackIntent.putExtra("autoJump", true);
            startNewActivity(feedbackIntent);
        }
    }

    /**
     * 处理开发票消息
     */
    private void handleInvoiceMessage(Intent intent) {
        Intent invoiceIntent = new Intent(this, InvoiceHistoryActivity.class);
        // CLEAR_TOP drops the activities above an invoice history page already in the task instead
        // of adding a second one.
        invoiceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startNewActivity(invoiceIntent);
    }


    /**
     * 判断FeedbackActivity是否显示在界面上
     */
    private static boolean isFeedbackListShowing() {
        // The app must be in the foreground and the top activity must be a FeedbackListActivity;
        // that instanceof check is what lets handleFeedbackMessage cast the top activity.
        return AppUtil.isAppForeground(EDJApp.getInstance()) && EDJApp.getInstance().getTopActivity() instanceof FeedbackListActivity;
    }
}
