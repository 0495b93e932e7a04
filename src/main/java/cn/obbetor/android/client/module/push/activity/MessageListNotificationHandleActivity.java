/*
 * Handles a tap on a message-list notification. It first requires a logged-in user, then marks the
 * message read and routes by the intent's "status" code to coupons, an activity web page,
 * feedback, or the message list. When PushBaseActivity has set isNewApp, user info is reloaded and
 * each follow-up screen is started 500 ms later, so the home screen it launched goes first. The
 * activity itself never stays open: every path ends in finish().
 */
package cn.obbetor.android.client.module.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.activity.EDJWebView;
import cn.obbetor.android.client.activity.FeedbackList;
import cn.obbetor.android.client.activity.MessageList;
import cn.obbetor.android.client.activity.MyAccount;
import cn.obbetor.android.client.data.MessageManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.module.push.PushStatusType;
import cn.obbetor.android.client.util.BackgroundUtils;
import cn.obbetor.android.client.util.actions.Action2;

public class MessageListNotificationHandleActivity extends PushBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a cold start (no activity was on top) triggers a reload, so a running app keeps its
        // cached user info.
        if (isNewApp && UserStatusManager.isLogin()) {
            UserStatusManager.reloadUserInfo();
        }

        // A logged-out user gets no navigation at all, just the closed activity.
        if (!UserStatusManager.isLogin()) {
            finish();
            return;
        }

        final Intent i = getIntent();

        // A missing "status" extra reaches valueOf as -1.
        final PushStatusType pushType = PushStatusType.valueOf(i.getIntExtra("status",
                -1));
        // 通知被点击即标记为已读
        updateMessageStateToRead(i);

        switch (pushType) {
            case CouponMessage:
                handleCouponMessage(i);
                break;

            case ActivityMessage:
                handleActivityMessage(i);
                break;

            case Feedback:
                handleFeedback(i);
                break;

            case Invoice:
                handleInvoice(i);
                break;
            default:
                break;
        }

        finish();
    }

    /**
     * The message is marked read through MessageManager with an empty callback, so the resulting
     * state and error text are ignored. Without a "messageId" extra nothing is sent. Any exception
     * is only printed, so routing still proceeds.
     */
    private void updateMessageStateToRead(Intent i) {
        try {
            String messageId = i.getStringExtra("messageId");
            if (messageId != null) {
                MessageManager.getInstance().changeMessageInfoState(messageId, new Action2<Integer, String>() {
                    @Override
                    public void run(Integer state, String errMessage) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The coupon tab is selected only through the "type" extra handed to MyAccount.
     */
    private void handleCouponMessage(Intent i) {
        Intent intent = new Intent(this, MyAccount.class);
        intent.putExtra("type", "CONPONS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startNewActivity(intent);
    }

    /**
     * Does nothing when the "url" extra is absent. On a cold start, opening the web view is posted
     * 500 ms later, matching startNewActivity's delay, because EDJWebView.startForNotBack does not
     * go through that helper.
     */
    private void handleActivityMessage(Intent i) {
        final String url = i.getStringExtra("url");
        if (url != null) {
            if (isNewApp) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EDJWebView.startForNotBack(MessageListNotificationHandleActivity.this, "活动", url, true, true);
                    }
                }, 500);
            } else {
                EDJWebView.startForNotBack(this, "活动", url, true, true);
            }
        }
    }

    /**
     * If the feedback list is already showing, it is refreshed in place instead of stacking a
     * second copy. Otherwise a new one is started with "autoJump" set to true.
     */
    private void handleFeedback(Intent i) {
        if (feedbackListOnForeground()) {
            ((FeedbackList) EDJApp.getInstance().getTopActivity()).refreshAndAutoJump();
        } else {
            Intent intent = new Intent(this, FeedbackList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("autoJump", true);
            startNewActivity(intent);
        }
    }

    /**
     * Both checks are needed. The top activity can be a FeedbackList while the app is in the
     * background, and in that case a new one is launched.
     */
    private static boolean feedbackListOnForeground() {
        return BackgroundUtils.getInstance().isAppOnForeground() && EDJApp.getInstance().getTopActivity() instanceof FeedbackList;
    }

    private void handleInvoice(Intent i) {
        final Intent enterIntent = new Intent(this, MessageList.class);
        // CLEAR_TOP brings an existing MessageList back to the top, removing the activities above
        // it, instead of adding another instance.
        enterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startNewActivity(enterIntent);
    }
}
