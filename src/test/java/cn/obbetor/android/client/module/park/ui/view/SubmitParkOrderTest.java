package cn.obbetor.android.client.module.park.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.module.park.ui.activity.ParkCancelOrderActivity;
import cn.obbetor.android.client.module.park.ui.activity.ParkOrderActivity;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import stubserver.State;
import stubserver.StubServer;

/** Park valet from the park tab's panel: one-key park makes the order on the park service, the order screen shows it (getCurrentOrder), and it is cancelled with a reason. */
@RunWith(RobolectricTestRunner.class)
public class SubmitParkOrderTest {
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
    public void oneKeyParkOrderIsShownThenCancelled() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestOrders.login(server, "13800138002");
        AddressInfo2 here = AddressInfo2.of(39.9087, 116.4605);
        here.name = here.address = "国贸";
        AppGlobals.priceApi.setAddress(here, true, 0, false);
        SubmitParkOrderView panel = new SubmitParkOrderView(host);
        host.setContentView(panel);
        panel.setStatusListener(clickable -> { });
        assertTrue(AppFlow.tap(panel.findViewById(R.id.tv_submit_order)));
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order order = server.state.orders.values().iterator().next();
        assertEquals("park", order.kind);
        assertEquals("13800138002", order.phone);
        assertEquals(39.9087, order.startLat, 1e-6);
        Activity screen = AppFlow.next(host);
        assertTrue(screen instanceof ParkOrderActivity);
        // the order screen shows the park service's order: its driver
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).contains("代泊司机: " + order.driver.name));
        // cancel: the title button, the confirm dialog, then a reason on the cancel screen
        assertTrue(AppFlow.click(screen.getWindow().getDecorView(), "取消订单"));
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing()
                && AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "确认取消") != null);
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "确认取消"));
        Activity cancel = AppFlow.next(screen);
        assertTrue(cancel instanceof ParkCancelOrderActivity);
        android.widget.ListView reasons = (android.widget.ListView) cancel.findViewById(R.id.reason_listview);
        AppFlow.await(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 1);
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        AppFlow.settle(800);
        assertTrue(cancel.findViewById(R.id.cancel_sure).performClick());
        AppFlow.await(() -> order.code == 403);
        AppFlow.await(cancel::isFinishing);
    }
}
