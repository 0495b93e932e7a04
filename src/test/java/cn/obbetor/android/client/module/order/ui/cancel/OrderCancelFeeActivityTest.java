package cn.obbetor.android.client.module.order.ui.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.payment.CancelOrderPaymentActivity;
import stubserver.State;

/** Cancelling after the driver has waited: leaving the cancel page before its fee arrives is harmless; the cancel page shows the fee, the cancel goes through, and the fee is to pay for the order of its date. */
@RunWith(RobolectricTestRunner.class)
public class OrderCancelFeeActivityTest extends ServerTest {
    @Test
    public void cancelWithAFeeLeadsToItsPayment() {
        State.Order o = TestOrders.order(server, server.state.user("13800000331"), 302);
        o.pollsPerStep = 0;         // the driver waits at the start
        o.createTime -= 20 * 60;    // taken 20 minutes ago: past the free minutes
        Activity orders = OrderFlow.next(OrderFlow.login(OrderFlow.home(), server, "13800000331"));
        OrderFlow.waitFor(() -> AppFlow.texts(orders.getWindow().getDecorView()).contains("司机已就位"));
        assertTrue(AppFlow.click(orders.getWindow().getDecorView(), "取消"));
        Intent first = AppFlow.nextOf(orders, OrderCancelFeeActivity.class);
        synchronized (server.state) {   // the fee is slow to come, and the user goes back meanwhile
            ActivityController<OrderCancelFeeActivity> left = Robolectric.buildActivity(OrderCancelFeeActivity.class, first).setup();
            left.get().onBackPressed();
            left.pause().stop().destroy();
        }
        AppFlow.settle(2000);           // its answer comes after the page is gone
        assertTrue(AppFlow.click(orders.getWindow().getDecorView(), "取消"));

        Activity fee = OrderFlow.next(orders);
        OrderFlow.waitFor(() -> AppFlow.texts(fee.getWindow().getDecorView()).contains("现在取消订单需支付10.0元取消费"));
        assertTrue(AppFlow.click(fee.getWindow().getDecorView(), "支付10.0元并取消订单"));

        Activity reasons = OrderFlow.next(fee);
        ListView list = reasons.findViewById(R.id.reason_listview);
        OrderFlow.waitFor(() -> AppFlow.texts(list).contains("计划有变"));
        OrderFlow.tapRow(list, "计划有变");
        AppFlow.tap(reasons.findViewById(R.id.cancel_sure));
        Activity pay = OrderFlow.next(reasons);
        assertTrue(pay.getClass().getName(), pay instanceof CancelOrderPaymentActivity);
        assertEquals(403, o.code);
        assertEquals(10.0, o.due(), 0.001);
        OrderFlow.waitFor(() -> AppFlow.texts(pay.getWindow().getDecorView()).contains("10.00元"));
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.createTime * 1000));
        assertTrue(AppFlow.texts(pay.getWindow().getDecorView()).toString(), AppFlow.texts(pay.getWindow().getDecorView()).contains(date));
    }
}
