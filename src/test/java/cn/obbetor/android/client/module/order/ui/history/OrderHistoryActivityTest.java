package cn.obbetor.android.client.module.order.ui.history;

import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** Order history: the user's finished orders, from the server, are listed; one still under way is not. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest extends ServerTest {
    @Test
    public void listsTheFinishedOrders() {
        State.User u = TestOrders.login(server, "13800000171");
        TestOrders.order(server, u, 501).startAddress = "西单大悦城";
        TestOrders.order(server, u, 302).startAddress = "国贸中心";
        OrderHistoryActivity screen = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.order_history_listview);
        AppFlow.await(() -> AppFlow.rows(list).contains("西单大悦城"));
        assertFalse(AppFlow.rows(list).contains("国贸中心"));
    }
}
