/*
 * Three tests of OrderHistoryActivity against orders seeded in the stub server. First, an order
 * made with 501 appears in the history list while one made with 302 does not. Second, a 501 order
 * of kind "sq" reads as completed in the current list. Third, a tap on the header row above the
 * finished orders starts nothing. Each test logs in its own phone, so it sees only its own orders,
 * and lists are read as row texts through AppFlow.rows.
 */
package cn.obbetor.android.client.module.order.ui.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Checked only after the other row has appeared, so this absence does not just mean the
        // list is still loading.
        assertFalse(AppFlow.rows(list).contains("国贸中心"));
    }

    @Test
    public void anEndedRideReadsCompleted() {
        State.User u = TestOrders.login(server, "13800000172");
        State.Order ride = TestOrders.order(server, u, 501);   // ended, its fee not yet paid
        // With kind "sq", the row is expected to show "约车" and "已完成", and not "进行中".
        ride.kind = "sq";
        OrderHistoryActivity screen = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        ListView current = screen.findViewById(R.id.order_current_listview);
        AppFlow.await(() -> AppFlow.rows(current).contains("约车"));
        // The row texts are passed as the failure message.
        assertTrue(AppFlow.rows(current), AppFlow.rows(current).contains("已完成"));
        assertFalse(AppFlow.rows(current).contains("进行中"));
    }

    /** A tap on the header over the finished orders ("已完成的订单") opens nothing and the list stays. */
    @Test
    public void tapOnTheHeaderOpensNothing() {
        State.User u = TestOrders.login(server, "13800000173");
        TestOrders.order(server, u, 501).startAddress = "西单大悦城";
        OrderHistoryActivity screen = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.order_history_listview);
        AppFlow.await(() -> AppFlow.rows(list).contains("西单大悦城"));
        // getView builds a fresh view for position 1, which is then passed to the click like a
        // real tapped row.
        View header = list.getAdapter().getView(1, null, list);   // the row above the finished orders
        list.performItemClick(header, 1, list.getItemIdAtPosition(1));
        // Looks at the application's shadow, so a start from any context would be caught.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The list screen must also stay open.
        assertFalse(screen.isFinishing());
    }
}
