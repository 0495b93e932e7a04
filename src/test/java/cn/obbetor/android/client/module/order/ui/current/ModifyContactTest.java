package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;
import stubserver.StubServer;

/** From the start, logged in: the contact of the running order changed from its panel; the server's order has the new phone. */
@RunWith(RobolectricTestRunner.class)
public class ModifyContactTest extends ServerTest {
    @Test
    public void newContactReachesTheServer() {
        State.Order o = TestOrders.order(server, server.state.user("13800000171"), 301);
        o.pollsPerStep = 0;   // the driver is on his way while the user changes the contact
        Activity screen = OrderFlow.next(OrderFlow.login(OrderFlow.home(), server, "13800000171"));
        assertTrue(screen.getClass().getName(), screen instanceof OrdersActivity);
        View root = screen.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("修改联系人"));
        View dialog = askToChange(screen, "13900000172");
        assertTrue(AppFlow.texts(dialog).contains("13900000172"));
        AppFlow.click(dialog, "确认修改");
        OrderFlow.waitFor(() -> "13900000172".equals(o.contactPhone));
        assertEquals("13900000172", o.contactPhone);
        OrderFlow.waitFor(() -> "修改联系人成功".equals(ShadowToast.getTextOfLatestToast()));

        // the server refuses a second change: its message shows, and no success before it
        ShadowToast.reset();
        server.on("c.progress_order.modify_order_info", (p, st) -> {
            throw new StubServer.ApiException(1, "联系人修改失败");
        });
        AppFlow.settle(600);
        AppFlow.click(askToChange(screen, "13900000173"), "确认修改");
        OrderFlow.waitFor(() -> "联系人修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast("修改联系人成功"));
        assertEquals("13900000172", o.contactPhone);
    }

    /** From the order panel: 修改联系人, the new phone entered and saved; the confirm dialog that asks, shown. */
    private static View askToChange(Activity screen, String phone) {
        OrderFlow.tapLabelled(screen.getWindow().getDecorView(), "修改联系人");
        Activity picker = OrderFlow.next(screen);
        ((CanClearEditText) picker.findViewById(R.id.edt_phone)).setText(phone);
        AppFlow.tap(picker.findViewById(R.id.btnRight));
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing());
        return AppFlow.dialog().getWindow().getDecorView();
    }
}
