/*
 * Trampoline activity for order push notifications. After a login check, it restarts order
 * polling. Trip and service pushes then open the current-order screen, and comment pushes open an
 * order detail or the history list; the activity then finishes itself.
 */
package cn.obbetor.android.client.module.push.ui;

import cn.obbetor.android.client.module.push.activity.PushBaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.push.notify.PushType;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;

public class OrderNotificationHandleActivity extends PushBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UserSession.isLoggedIn()) {
            finish();
            return;
        }

        // Polling restarts only when the location service exists; routing continues either way.
        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().restartOrderPolling();
        }

        // The order extras use separate keys: order_number feeds the current-order screen, while
        // order_num, order_id and message_id are read only for CommentOrder.
        int type = getIntent().getIntExtra("type", -1);
        String orderNum = getIntent().getStringExtra("order_num");
        String orderId = getIntent().getStringExtra("order_id");
        String messageId = getIntent().getStringExtra("message_id");
        String orderNumber = getIntent().getStringExtra("order_number");

        PushType pushType = PushType.fromCode(type);
        switch (pushType) {
            case DriverAcceptOrder:
            case DriverWaiting:
            case DriveStart:
            case OnlinePayChosen:
            case AppointmentAccepted:
            case AppointmentStart:
            case TimeOrderOpenOrder:
            case ArriveWashCarStore:// 洗车员已到店
            case FinishWashCarService:// 洗车已完成
            case TimeOrderDispatchSuccess:
                // 打开当前订单
                if (!TextUtils.isEmpty(orderNumber)) {
                    OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), orderNumber, false);
                }

                break;
            case CommentOrder:
                // Only the exact value "1" opens the detail for order_id; for example, "2", an
                // empty value or no value falls through to the history list.
                if (!TextUtils.isEmpty(orderNum) && orderNum.equals("1")) {
                    OrderHistoryDetailActivityNew.start(EDJApp.getInstance().getTopActivity(), orderId);
                } else {
                    // The history list opens with CLEAR_TOP, type "normal", and the message id
                    // when one was sent.
                    Intent intent = new Intent(this, OrderHistoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", "normal");
                    if (messageId != null) {
                        intent.putExtra("messageId", messageId);
                    }
                    startNewActivity(intent);
                }
                break;
        }
        finish();
    }
}
