/*
 * Checks that HistoryOrderDetailActivity, opened with an order's id, shows the addresses and fee
 * the stub server holds for that order. It reads all of the screen's texts rather than particular
 * views.
 */
package cn.obbetor.android.client.module.order.ui.history;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** A past order's detail: the screen shows the order's places and fee from c.order.history.detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderDetailActivityTest extends ServerTest {
    @Test
    public void showsTheServersDetail() {
        State.User u = TestOrders.login(server, "13800000322");
        State.Order o = TestOrders.order(server, u, 501);
        o.startAddress = "西单大悦城";
        o.endAddress = "望京SOHO";
        // Set on the server's order before the screen is built, so the detail request returns
        // these values.
        o.fee = 79;
        HistoryOrderDetailActivity screen = Robolectric.buildActivity(HistoryOrderDetailActivity.class,
                new Intent().putExtra("order_id", o.id)).setup().get();
        // The start address serves as the sign that loading is done; the other two fields are then
        // checked once, with all texts as the failure message.
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).toString().contains("西单大悦城"));
        String shown = AppFlow.texts(screen.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("望京SOHO"));
        assertTrue(shown, shown.contains("79"));
    }
}
