/*
 * Handles a tap on an order push notification for a logged-in user and finishes at once otherwise.
 * It restarts order polling when a location service exists and reads the push type and ids from
 * the intent. Comment-order pushes go to either one order's detail or the order history, and
 * driver cancel or refuse pushes close without opening anything. Any other type opens
 * OrdersActivity with whatever ids were sent.
 */
package cn.obbetor.android.client.activity.push;

import cn.obbetor.android.client.module.push.activity.PushBaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.activity.order.HistoryOrderDetailActivity;
import cn.obbetor.android.client.activity.order.OrderHistoryActivity;
import cn.obbetor.android.client.activity.order.OrdersActivity;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.push.notify.PushType;

public class OrderNotificationHandleActivity extends PushBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UserSession.isLoggedIn()) {
            finish();
        } else {
            // 重置应用保存的状态信息
            if (EDJApp.getInstance().getLocationService() != null) {
                EDJApp.getInstance().getLocationService().restartOrderPolling();
            }

            Intent intent = getIntent();
            // A missing "status" extra reads as -1 before the mapping.
            PushType messageType = PushType.fromCode(intent.getIntExtra("status", -1));
            String order_id = getIntent().getStringExtra("order_id");//订单号
            String booking_id = getIntent().getStringExtra("booking_id");//预约单号
            String driver_id = getIntent().getStringExtra("driver_id");//司机ID
            String cancelType = getIntent().getStringExtra("cancel_type");//取消推送类型
            String driver_name = getIntent().getStringExtra("driver_name");//司机姓名
            String orderNum = getIntent().getStringExtra("orderNum");
            String messageId = getIntent().getStringExtra("messageId");

            //评价订单
            if (messageType == PushType.CommentOrder) {
                // Only the exact string "1" opens one order's detail; "2", an empty value or a
                // missing extra all lead to the history list.
                if (!TextUtils.isEmpty(orderNum) && orderNum.equals("1")) {
                    Intent toCommentact = new Intent(OrderNotificationHandleActivity.this, HistoryOrderDetailActivity.class);
                    toCommentact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (order_id != null) {
                        toCommentact.putExtra("order_id", order_id);//订单号
                    }
                    toCommentact.putExtra("from", "CurrentOrders");
                    if (messageId != null) {
                        toCommentact.putExtra("messageId", messageId);//messageId
                    }
                    startNewActivity(toCommentact);
                } else {
                    Intent orderInHistory = new Intent(OrderNotificationHandleActivity.this, OrderHistoryActivity.class);
                    orderInHistory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    orderInHistory.putExtra("type", "normal");
                    if (messageId != null) {
                        orderInHistory.putExtra("messageId", messageId);//messageId
                    }
                    startNewActivity(orderInHistory);
                }
            } else {
                // The return skips the finish() at the end, so finish() still runs just once on
                // this path.
                if (messageType == PushType.DriverCancelOrder || messageType == PushType.DriverRefuseOrder) {
                    finish();
                    return;
                }

                Intent mainActivity = new Intent(this, OrdersActivity.class);
                // Each id is added only when present, so OrdersActivity finds the key absent
                // rather than holding a null value.
                if (order_id != null) {
                    mainActivity.putExtra("order_id", order_id);//订单号
                }
                if (booking_id != null) {
                    mainActivity.putExtra("booking_id", booking_id);//预约单号
                }
                if (driver_id != null) {
                    mainActivity.putExtra("driver_id", driver_id);//司机ID
                }

                // CLEAR_TOP reuses an OrdersActivity already in the task and drops whatever sits
                // above it.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startNewActivity(mainActivity);
            }

            finish();
        }
    }
}
