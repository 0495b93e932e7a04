/*
 * Drives the home panel's 预约 tab against a server this test starts itself. It picks a pickup and a
 * destination, then submits with no departure time, which creates no order and opens the time
 * selector. After a time, a payment type and a coupon are confirmed, the second submit creates one
 * order that opens OrdersActivity.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import stubserver.State;
import stubserver.StubServer;

/** 预约 from the home panel: a submit without a departure time opens the time selector; the order is booked for the time chosen. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentOrderTest {
    @Test
    public void appointmentAtAChosenTime() throws Exception {
        // The server is started here rather than inherited, so the finally block must stop it even
        // when an assertion fails midway.
        StubServer server = AppFlow.startServer();
        try {
            OrderPanel panel = OrderPanel.open(server, "13800138002");
            panel.tap("预约");
            panel.pick(true, "王府井");
            panel.pick(false, "北京站");

            OrderPanel.tap(panel.view(R.id.btn_submit));          // no departure time yet: refused, the time selector asks
            assertTrue(server.state.orders.isEmpty());
            // The selector's confirm is tapped without changing anything, so its preset time
            // becomes the departure time.
            OrderPanel.tap(AppFlow.dialog().findViewById(R.id.date_confirm));
            assertTrue(panel.texts(), !panel.texts().contains("预约出发时间"));
            panel.await("预估");
            OrderPanel.tap(panel.view(R.id.payment));
            OrderPanel.choose("自己支付");
            panel.chooseCoupon(0);
            panel.await("新人代驾券");

            OrderPanel.tap(panel.view(R.id.btn_submit));
            AppFlow.await(() -> server.state.orders.size() == 1);
            State.Order o = server.state.orders.values().iterator().next();
            assertEquals("01005", o.bookingType);
            assertEquals("王府井百货大楼", o.startAddress);
            assertEquals("北京站", o.endAddress);
            // bookingTime is held in seconds: multiplied by 1000 it must exceed the current
            // milliseconds, so the confirmed time lies ahead.
            assertTrue(o.bookingTime * 1000 > System.currentTimeMillis());
            assertEquals(OrdersActivity.class.getName(), AppFlow.started().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
