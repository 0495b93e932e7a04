package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;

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
        View map = screen.findViewById(R.id.mapview_path).findViewById(R.id.map_view);   // the placeholder layout gives the map no size
        map.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 320, 300);
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).contains(o.driver.name));
        assertTrue("the server moved the order on", o.code > 101);
    }
}
