/*
 * Trampoline activity for system push notifications. After a login check and an order-polling
 * restart, it reads a serialized PushData, picks a target screen from its status and fills one
 * shared intent, then starts that intent and finishes. Share pushes are shown once per share order
 * id through ShareManager, and pre-commit orders open their detail directly. The static helpers
 * only set target classes and extras on the intent they are given.
 */
package cn.obbetor.android.client.module.push.ui;

import cn.obbetor.android.client.module.push.activity.MessageNotificationHandleActivity;
import cn.obbetor.android.client.module.push.activity.PushBaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.push.notify.PushType;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.module.account.LevelUpActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.share.PushBonusActivity;
import cn.obbetor.android.client.module.share.PushShareActivity;
import cn.obbetor.android.client.common.log.Logger;

import java.util.List;

public class SystemMessageNotificationHandleActivity extends PushBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UserSession.isLoggedIn()) {
            finish();
            return;
        }

        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().restartOrderPolling();
        }

        // All routing below runs only when the push_data extra is present.
        PushData notify = (PushData) getIntent().getSerializableExtra("push_data");
        if (notify != null) {
            PushType status = PushType.fromCode(notify.status);
            Intent intent = new Intent();
            Logger.d("pushhh", "pushType:" + status, new Object[0]);
            switch (status) {
                case LevelUp:
                    putLevelUpExtras(this, notify, intent);
                    break;
                case ShareActive:
                    // For activity type "1", a share order id that was already shown ends here
                    // without starting anything. A new non-empty id is recorded and the flow
                    // continues, so tapping the same push with id "A" twice opens the share screen
                    // only the first time.
                    if (notify.activityType.equals("1")) {
                        ShareManager shareManager = ShareManager.getInstance();
                        List<String> showedShareOrder = shareManager
                                .getShowedShareOrders();
                        if (showedShareOrder != null && !TextUtils.isEmpty(notify.shareOrderId)
                                && showedShareOrder.contains(notify.shareOrderId)) {
                            finish();
                            return;
                        }

                        if (!TextUtils.isEmpty(notify.shareOrderId)) {
                            shareManager.addShowedShareOrder(notify.shareOrderId);
                        }
                    }

                    // Pushes without bonus info open the share screen and those with it open the
                    // bonus screen; both receive the whole PushData as "notify".
                    if (notify.mBonusInfo == null) {
                        intent.setClass(EDJApp.getInstance().getApplicationContext(),
                                PushShareActivity.class);// 跳转到PushShareActivity
                        intent.putExtra("notify", notify);
                    } else {
                        intent.setClass(EDJApp.getInstance().getApplicationContext(),
                                PushBonusActivity.class);
                        intent.putExtra("notify", notify);
                    }

                    break;
                case PreCommitOrder:
                    // Opens the detail for shareOrderId right away and returns, skipping the
                    // shared startNewActivity below.
                    OrderHistoryDetailActivityNew.start(EDJApp.getInstance().getApplicationContext()
                            , notify.shareOrderId);
                    finish();
                    return;
                case Common:
                    // The intent built here replaces the empty one, so its target comes from
                    // showPage; the dialog extras are then added on top.
                    intent = AppGlobals.orderApi.createIntent(SystemMessageNotificationHandleActivity.this, notify.showPage, 0);

                    putPushDialogExtras(notify, intent);
                    break;
                case CashPayChosen:
                case OnlinePayChosen:
                    putOrderDetailExtras(this, notify, intent);
                    break;
                default:
                    // Any other status hands off to MessageNotificationHandleActivity with an
                    // intent that carries none of the push data.
                    intent.setClass(this, MessageNotificationHandleActivity.class);
                    break;
            }
            // Every branch that breaks out of the switch ends here; the two early returns never
            // reach this line.
            startNewActivity(intent);
            finish();
        }
    }

    /**
     * Sets extras only, not a target class, so it relies on the intent already having one, as the
     * Common branch's intent does.
     */
    private static void putPushDialogExtras(PushData notify, Intent intent) {
        intent.putExtra("is_show_dialog", true);
        intent.putExtra("push_title", notify.title);
        intent.putExtra("push_content", notify.content);
        intent.putExtra("push_web_url", notify.url);
        intent.putExtra("push_btn_name", notify.btnName);
    }

    private static void putLevelUpExtras(Context context, PushData notify, Intent intent) {
        intent.setClass(context, LevelUpActivity.class);
        // The image url travels under level_content, alongside the url and the level.
        intent.putExtra("level_content", notify.imgUrl);
        intent.putExtra("url", notify.url);
        intent.putExtra("level", notify.level);
    }

    private static void putOrderDetailExtras(Context context, PushData notify, Intent intent) {
        intent.setClass(context, OrderHistoryDetailActivityNew.class);
        // The push's shareOrderId becomes the order_id extra, and isFromOrderHistoryActivity is
        // set to true.
        intent.putExtra("order_id", notify.shareOrderId);
        intent.putExtra("isFromOrderHistoryActivity", true);
    }
}
