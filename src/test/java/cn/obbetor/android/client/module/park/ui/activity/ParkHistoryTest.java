package cn.obbetor.android.client.module.park.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

/** Park history: the list shows the park service's finished orders (getOrderList), not a parked one, and a tapped one opens its detail with that order's total (getServiceOrders, getAccount). */
@RunWith(RobolectricTestRunner.class)
public class ParkHistoryTest extends ServerTest {
    private State.Order finished(State.User u, double fee) {
        State.Order o = new State.Order();
        o.kind = "park";
        o.bookingType = "take";
        o.id = server.state.nextId();
        o.orderNumber = "K" + o.id;
        o.bookingId = "S" + o.id;
        o.phone = u.phone;
        o.startLat = o.endLat = 39.9087;
        o.startLng = o.endLng = 116.4605;
        o.startAddress = o.endAddress = "国贸";
        o.fee = o.paid = fee;
        o.code = 290;
        o.driver = server.state.driver("BJ1357");
        server.state.orders.put(o.id, o);
        return o;
    }

    @Test
    public void finishedParkOrdersAreListedAndShown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        State.User u = TestOrders.login(server, "13800138007");
        finished(u, 45);
        finished(u, 62.5);
        finished(u, 77).code = 160;   // parked, not yet taken back: no history yet
        ParkOrderHistoryListActivity.start();
        Activity list = AppFlow.next(host);
        ListView rows = (ListView) list.findViewById(R.id.order_history_listview);
        AppFlow.await(() -> AppFlow.texts(rows).containsAll(java.util.Arrays.asList("消费金额: 62.50", "消费金额: 45.00")));
        assertFalse(AppFlow.texts(rows).contains("消费金额: 77.00"));
        // the newest order is the first row, after the list's pull header
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity detail = AppFlow.next(list);
        assertTrue(detail instanceof ParkHistoryDetailActivity);
        AppFlow.await(() -> AppFlow.texts(detail.getWindow().getDecorView()).contains("62.5"));
        assertTrue(AppFlow.texts(detail.getWindow().getDecorView()).contains("服务已完成"));
    }
}
