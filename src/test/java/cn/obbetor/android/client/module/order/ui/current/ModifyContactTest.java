package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;
import stubserver.StubServer;

/** Changing the contact of a running order from the order panel: the server's order has the new phone. */
@RunWith(RobolectricTestRunner.class)
public class ModifyContactTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newContactReachesTheServer() {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000171"), 101);
        OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("order_number", o.orderNumber)).setup().get();
        View root = screen.getWindow().getDecorView();
        AppFlow.await(() -> AppFlow.find(root, "修改联系人") != null);
        AppFlow.tap((View) AppFlow.find(root, "修改联系人").getParent().getParent());

        Activity picker = AppFlow.next(screen);
        ((CanClearEditText) picker.findViewById(R.id.edt_phone)).setText("13900000172");
        picker.findViewById(R.id.btnRight).performClick();

        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing());
        assertTrue(AppFlow.texts(AppFlow.dialog().getWindow().getDecorView()).contains("13900000172"));
        AppFlow.dialog().findViewById(R.id.id_tv_sure).performClick();
        AppFlow.await(() -> "13900000172".equals(o.contactPhone));
        assertEquals("13900000172", o.contactPhone);
    }
}
