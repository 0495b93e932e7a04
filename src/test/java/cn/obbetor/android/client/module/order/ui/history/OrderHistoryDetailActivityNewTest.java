package cn.obbetor.android.client.module.order.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import stubserver.State;

/** A finished order from the history list: its detail shows the driver and fee, and takes a rating that reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryDetailActivityNewTest extends ServerTest {
    @Test
    public void finishedOrderTakesARating() {
        State.Order o = TestOrders.order(server, server.state.user("13800000322"), 501);
        o.paid = o.fee;
        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, "13800000322");
        AppFlow.tap(home.findViewById(R.id.fl_btn_left));
        for (int i = 0; i < 20; i++) {   // the side menu slides open over the frames the screen draws
            AppFlow.drawFrame(home);
        }
        assertTrue(AppFlow.click(home.findViewById(R.id.layout_menu), "历史订单"));
        Activity history = OrderFlow.next(home);
        assertTrue(history instanceof OrderHistoryActivity);
        ListView list = history.findViewById(R.id.order_history_listview);
        OrderFlow.waitFor(() -> AppFlow.texts(list).contains(o.endAddress));
        AppFlow.settle(600);   // quicker taps are ignored
        OrderFlow.tapRow(list, o.endAddress);

        Activity detail = OrderFlow.next(history);
        assertTrue(detail instanceof OrderHistoryDetailActivityNew);
        View root = detail.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains(o.driver.name));
        assertTrue(AppFlow.texts(root).toString(), AppFlow.texts(root).contains("58"));   // paid: the total, read-only
        AppFlow.tap(detail.findViewById(R.id.level4));
        Dialog stars = AppFlow.dialog();
        AppFlow.click(stars.getWindow().getDecorView(), "提交评价");
        OrderFlow.waitFor(() -> o.comment != null);
        assertEquals(4, o.commentLevel);
    }
}
