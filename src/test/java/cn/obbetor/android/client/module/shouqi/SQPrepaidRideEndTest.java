package cn.obbetor.android.client.module.shouqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import stubserver.State;

/** A car ride prepaid at ordering, once the driver ends it, shows its paid fee and 评价司机 and opens no cashier to pay again. */
@RunWith(RobolectricTestRunner.class)
public class SQPrepaidRideEndTest extends ServerTest {
    @Test
    public void prepaidRideEndsPaid() {
        State.User u = TestOrders.login(server, "13800138032");
        Activity home = OrderFlow.home();   // the app in front: the ride's poller runs
        AppFlow.tapAfterPause((View) AppFlow.find(home.findViewById(R.id.view_tab), "车生活").getParent());
        AppFlow.settle(1500);
        AppFlow.drawFrame(home);
        View sq = (View) ((HomeViewPager) home.findViewById(R.id.vp_home_pager)).getCarLifeView().getOrderView().getSubmitView();
        View groups = sq.findViewById(R.id.cargroup_select_view);
        SQCarRideJobTest.pickDestination(home, sq, "北京南站");
        AppFlow.await(() -> AppFlow.texts(groups).toString().matches(".*经济型.*\\d+\\.\\d\\d.*"));
        String price = AppFlow.texts(groups).toString().replaceAll(".*?(\\d+\\.\\d\\d).*", "$1");
        Activity order = SQCarRideJobTest.prepayAndFollow(server, sq, price);
        State.Order o = server.state.orders.values().iterator().next();

        o.code = 501;   // the driver ends the ride
        OrderFlow.waitFor(() -> AppFlow.texts(order.getWindow().getDecorView()).containsAll(Arrays.asList("评价司机", price)));
        AppFlow.settle(1000);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().endsWith("EDJPaymentActivity"));
        }
        assertEquals(100 - Double.parseDouble(price), u.balance, 0.001);
    }
}
