package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.daijiarequire.DriverListActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.submit.OrderPanel;
import stubserver.State;
import stubserver.StubServer;

/**
 * A driver's details from the driver list (司机要求 → 请指定 → his row): the server's comments on him are listed, and
 * with location on 呼叫司机, confirmed, orders that driver and opens the order screen on that order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")   // a phone's screen: the list shows several drivers
public class DriverDetailsActivityTest extends ServerTest {
    @Test
    public void ordersTheDriverShownFromHisDetails() throws Exception {
        String[] row = new String[2];
        DriverDetailsActivity details = details(server, "13800000651", row);
        String id = row[0], name = row[1];
        call(details);
        Activity next = AppFlow.next(details);
        assertTrue(next instanceof OrdersActivity);
        View screen = next.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(screen).contains(name));                    // it shows the order placed
        assertEquals(1, server.state.orders.size());
        State.Order o = server.state.orders.values().iterator().next();
        assertEquals(id, o.driver.id);
        assertEquals(name, o.driver.name);
    }

    /** 呼叫司机, confirmed. */
    static void call(DriverDetailsActivity details) {
        View order = details.findViewById(R.id.image_available);
        AppFlow.await(order::isEnabled);
        AppFlow.tapAfterPause(order);
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "确定"));
    }

    /** From the start, logged in, with both ends picked: 司机要求 → 请指定 → the first driver's row (its id and name in row), his details. */
    static DriverDetailsActivity details(StubServer server, String phone, String[] row) {
        OrderPanel panel = OrderPanel.open(server, phone);
        panel.tap("日常");
        panel.pick(true, "天安门");
        panel.pick(false, "北京站");
        panel.await("预估");
        Activity home = panel.home;

        AppFlow.tap(home.findViewById(R.id.daijia_require));
        View asks = AppFlow.dialog().getWindow().getDecorView();
        AppFlow.await(() -> asks.findViewById(R.id.driver_rl) != null);
        AppFlow.settle(600);
        AppFlow.tap(asks.findViewById(R.id.driver_rl));                                   // 请指定
        Activity list = AppFlow.launch(AppFlow.nextOf(home, DriverListActivity.class));
        ListView rows = list.findViewById(R.id.lv_driver_choice);
        AppFlow.await(() -> rows.getChildCount() > 1);
        String name = ((TextView) rows.getChildAt(0).findViewById(R.id.id_tv_driver_name)).getText().toString();
        row[0] = ((TextView) rows.getChildAt(0).findViewById(R.id.id_tv_driver_id)).getText().toString();
        row[1] = name;
        AppFlow.tap(rows.getChildAt(0));                                                   // the row: his details
        DriverDetailsActivity details = (DriverDetailsActivity) AppFlow.launch(AppFlow.nextOf(list, DriverDetailsActivity.class));
        assertEquals(name, ((TextView) details.findViewById(R.id.nearby_name)).getText().toString());
        AppFlow.await(() -> AppFlow.texts(details.getWindow().getDecorView()).toString().contains("服务很好"));
        return details;
    }
}
