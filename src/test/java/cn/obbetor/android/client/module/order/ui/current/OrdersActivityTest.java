/*
 * Logs a user with a server order into the app and checks that the home hands over to
 * OrdersActivity. That screen must show the calling tip, a two-digit clock, and the tip inside the
 * window bounds. The test then changes the order's code on the server and waits for the no-driver
 * message and dialog. A second test builds the driver card on its own from a JSON detail and
 * checks its order-count text.
 */
package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowDriverView;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import stubserver.State;

/** The current order: after logging in, the home opens the order still calling, with its running time in the window; nobody takes it. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest extends ServerTest {
    @Test
    public void callingOrderThatNobodyTakes() {
        HomeActivity home = OrderFlow.home();
        State.Order o = TestOrders.order(server, server.state.user("13800000151"), 101);
        o.pollsPerStep = 0;
        Activity screen = OrderFlow.next(OrderFlow.login(home, server, "13800000151"));
        assertTrue(screen.getClass().getName(), screen instanceof OrdersActivity);
        View root = screen.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("正在为您联络司机..."));
        // String.matches needs the whole text to fit, so "00:12" passes but "1:05" or "00:12 "
        // does not.
        assertTrue(AppFlow.texts(root).toString(), AppFlow.texts(root).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
        View tip = AppFlow.find(root, "正在为您联络司机...");
        int[] at = new int[2];
        tip.getLocationInWindow(at);
        // The tip's bottom edge, its window y plus its height, must not pass the root's height;
        // for example, y 800 with height 60 ends at 860.
        assertTrue(at[1] + " h=" + tip.getHeight(), tip.getHeight() > 0 && at[1] + tip.getHeight() <= root.getHeight());   // in the window

        o.code = 401;   // the stand-in's dispatch finds no driver
        // The change is made on the server, so the test waits for the app to show it rather than
        // checking at once.
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("附近暂无司机应答"));
        assertTrue(AppFlow.dialog().isShowing());
        assertTrue(AppFlow.texts(AppFlow.dialog().getWindow().getDecorView()).contains("暂无司机应答"));
    }

    /** The driver card shows the driver's order count from 1000 on, whatever the photo's address. */
    @Test
    public void driverCardShowsTheOrderCount() {
        OrderFlowDriverView card = new OrderFlowDriverView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        card.updateDriver(new Gson().fromJson("{\"driver_info\":{\"photo\":\"http://" + server.host()
                + "/d.png\",\"total_count\":1200}}", OrderDetailResponse.class));
        TextView count = card.findViewById(R.id.id_tv_order_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The expected text starts with a space before the count.
        assertEquals(" 1200单", count.getText().toString());
    }
}
