package cn.obbetor.android.client.module.order.ui.cancel;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;
import stubserver.StubServer;

/** Cancelling after the driver has arrived: the screen polls c.order.cancel_fee and shows the server's fee. */
@RunWith(RobolectricTestRunner.class)
public class OrderCancelFeeActivityTest {
    private StubServer server;
    private ActivityController<OrderCancelFeeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();   // stops the screen's poll timers
        }
        server.stop();
    }

    @Test
    public void showsTheCancelFee() {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000331"), 302);
        o.createTime -= 20 * 60;   // taken 20 minutes ago: past the free minutes
        Intent intent = new Intent().putExtra("bookingId", o.bookingId).putExtra("orderId", o.id)
                .putExtra("status", 302).putExtra("bookingType", o.bookingType).putExtra("role", 0);
        controller = Robolectric.buildActivity(OrderCancelFeeActivity.class, intent).setup();
        Button cancel = controller.get().findViewById(R.id.btn_cancel);
        AppFlow.await(() -> cancel.getText().toString().contains("10.0"));
        String shown = AppFlow.texts(controller.get().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("现在取消订单需支付10.0元取消费"));
    }
}
