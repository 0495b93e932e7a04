/*
 * Follows a running order from the home screen through login to the orders screen, waits for the
 * driver-accepted status and taps 取消. On the fee page it waits for the no-fee text and continues
 * to the reasons list. There it picks 司机太远了 and confirms. The test then waits until the server's
 * order has code 403 and checks the stored cancel reason.
 */
package cn.obbetor.android.client.module.order.ui.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import stubserver.State;

/** 取消 on the current order: the cancel page (free now), then a reason, and the stand-in's order is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class CancelOrderActivityTest extends ServerTest {
    @Test
    public void cancelsThroughTheReasons() {
        // The order is put on the server before login, so the app finds it as the current order
        // once logged in.
        State.Order o = TestOrders.order(server, server.state.user("13800000181"), 301);
        o.pollsPerStep = 0;   // the driver is on his way while the user cancels
        Activity orders = OrderFlow.next(OrderFlow.login(OrderFlow.home(), server, "13800000181"));
        assertTrue(orders instanceof OrdersActivity);
        OrderFlow.waitFor(() -> AppFlow.texts(orders.getWindow().getDecorView()).contains("司机已接单"));
        assertTrue(AppFlow.click(orders.getWindow().getDecorView(), "取消"));

        Activity fee = OrderFlow.next(orders);
        assertTrue(fee instanceof OrderCancelFeeActivity);
        // The free-cancel text must show here; the order was just created, so it is still within
        // its free period.
        OrderFlow.waitFor(() -> AppFlow.texts(fee.getWindow().getDecorView()).contains("现在取消订单不收取费用"));
        AppFlow.tap(fee.findViewById(R.id.btn_cancel));

        Activity reasons = OrderFlow.next(fee);
        ListView list = reasons.findViewById(R.id.reason_listview);
        OrderFlow.waitFor(() -> AppFlow.texts(list).contains("司机太远了"));
        OrderFlow.tapRow(list, "司机太远了");
        AppFlow.tap(reasons.findViewById(R.id.cancel_sure));
        // Cancelling is asynchronous; code 403 on the server's order is the state the test waits
        // for.
        OrderFlow.waitFor(() -> o.code == 403);
        assertEquals("司机太远了", o.cancelReason);
    }
}
