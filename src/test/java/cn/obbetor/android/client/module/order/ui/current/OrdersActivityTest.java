package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import stubserver.State;

/** The current order: after logging in, the home opens the unfinished order, which follows the stand-in to its end. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest extends ServerTest {
    @Test
    public void followsTheOrderThroughItsStates() {
        HomeActivity home = OrderFlow.home();
        State.Order o = TestOrders.order(server, server.state.user("13800000151"), 301);
        Activity screen = OrderFlow.next(OrderFlow.login(home, server, "13800000151"));
        assertTrue(screen.getClass().getName(), screen instanceof OrdersActivity);
        View root = screen.getWindow().getDecorView();
        for (String state : new String[]{"司机已就位", "代驾中", "已完成"}) {
            OrderFlow.waitFor(() -> AppFlow.texts(root).contains(state));
            List<String> shown = AppFlow.texts(root);
            assertTrue(shown.toString(), shown.contains(o.driver.name));
        }
    }
}
