package cn.obbetor.android.client.module.order.ui.history;

import static org.junit.Assert.assertTrue;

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

/** Deleting a past order from the history: a long press and "删除" delete it on the server, and the list drops it. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryDeleteTest extends ServerTest {
    @Test
    public void deletesTheOrderOnTheServerAndFromTheList() {
        State.User u = TestOrders.login(server, "13800000321");
        State.Order kept = TestOrders.order(server, u, 501);
        kept.startAddress = "西单大悦城";
        State.Order gone = TestOrders.order(server, u, 501);
        gone.startAddress = "国贸中心";   // the newest order is the first row
        OrderHistoryActivity screen = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.order_history_listview);
        AppFlow.await(() -> AppFlow.rows(list).contains("国贸中心"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        AppFlow.tap(AppFlow.dialog().findViewById(R.id.alert_title));
        AppFlow.await(() -> gone.deleted);
        AppFlow.settle(1500);   // the list reloads from the server a moment after the delete
        AppFlow.await(() -> !AppFlow.rows(list).contains("国贸中心"));
        assertTrue(AppFlow.rows(list).contains("西单大悦城"));
        assertTrue(!kept.deleted);
    }
}
