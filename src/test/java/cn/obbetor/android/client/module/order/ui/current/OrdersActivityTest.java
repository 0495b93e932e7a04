package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;
import stubserver.StubServer;

/** The current order: the screen loads the user's orders and shows the driver once the server moves the order on. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {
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
    public void showsTheOrderAndItsDriver() {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000151"), 101);
        Intent intent = new Intent().putExtra("order_number", o.orderNumber);
        OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class, intent).setup().get();
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).contains(o.driver.name));
        assertTrue("the server moved the order on", o.code > 101);
    }
}
