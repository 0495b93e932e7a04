/*
 * Drives a long-distance 代驾 order through the home panel with the OrderPanel helper against a stub
 * server, then checks what the server stored and which screen opened next.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import stubserver.State;
import stubserver.StubServer;

/** 长途 from the home panel: the end in another city (the picker's city choice), a departure time, the order. */
@RunWith(RobolectricTestRunner.class)
public class LongDistanceOrderTest {
    @Test
    public void longDistanceToAnotherCity() throws Exception {
        StubServer server = AppFlow.startServer();
        try {
            OrderPanel panel = OrderPanel.open(server, "13800138004");
            panel.tap("长途");
            // The start is picked in the panel's default city; the end goes through pickInCity, so
            // it comes from the 上海 search.
            panel.pick(true, "国贸");
            panel.pickInCity("上海", "外滩");

            OrderPanel.tap(panel.view(R.id.submit_order_top_view));
            // Confirms the time dialog that the top row opened.
            OrderPanel.tap(AppFlow.dialog().findViewById(R.id.date_confirm));
            panel.await("预估");
            OrderPanel.tap(panel.view(R.id.payment));
            OrderPanel.choose("自己支付");
            // Row 1 of the coupon list is zero-based, so it is the second of the two coupons
            // open() gave the user; the wait after it expects 长途代驾券.
            panel.chooseCoupon(1);
            panel.await("长途代驾券");

            OrderPanel.tap(panel.view(R.id.btn_submit));
            AppFlow.await(() -> server.state.orders.size() == 1);
            State.Order o = server.state.orders.values().iterator().next();
            assertEquals("60", o.source);
            assertEquals("上海-外滩大厦", o.endAddress);
            assertEquals(31.23, o.endLat, 0.05);   // in Shanghai, the city the end was searched in
            assertEquals(121.47, o.endLng, 0.05);
            assertEquals(OrdersActivity.class.getName(), AppFlow.started().getComponent().getClassName());
        } finally {
            // Stopped in finally so a failed assertion still shuts the stub server down.
            server.stop();
        }
    }
}
