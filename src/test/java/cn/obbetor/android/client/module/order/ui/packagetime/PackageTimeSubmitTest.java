package cn.obbetor.android.client.module.order.ui.packagetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import stubserver.State;
import stubserver.StubServer;

/** Package time (as the web bridge opens it): the estimate and the departure time come from the server, and confirm makes the package order. */
@RunWith(RobolectricTestRunner.class)
public class PackageTimeSubmitTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        StartAddressView.currentAddress = null;
    }

    @Test
    public void confirmedPackageMakesOrder() {
        TestOrders.login(server, "13800138004");
        AddressInfo2 start = AddressInfo2.of(39.9087, 116.4605);
        start.name = start.address = "国贸";
        start.cityName = "北京";
        start.cityId = "1";
        StartAddressView.currentAddress = start;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageTimeSubmitActivity.class)
                .putExtra("data", "{\"select\":{\"id\":\"1\",\"package_text\":\"2小时套餐\"},\"list\":[{\"id\":\"1\",\"package_text\":\"2小时套餐\"},{\"id\":\"2\",\"package_text\":\"4小时套餐\"}]}");
        PackageTimeSubmitActivity screen = Robolectric.buildActivity(PackageTimeSubmitActivity.class, intent).setup().get();
        // the departure-time picker opens with the server's dates; confirm picks the first time
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing());
        Dialog times = AppFlow.dialog();
        assertTrue(AppFlow.tap(times.findViewById(R.id.date_confirm)));
        // the fee estimate (c.time_charge.fee_estimate) for the 2-hour package
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).contains("120元"));
        assertTrue(AppFlow.texts(screen.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("今天 ") && t.endsWith("出发")));
        assertTrue(AppFlow.tap(screen.findViewById(R.id.order_confirm)));
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order order = server.state.orders.values().iterator().next();
        assertEquals("01050", order.channel);
        assertEquals("国贸", order.startAddress);
        assertEquals("13800138004", order.phone);
        AppFlow.await(screen::isFinishing);
    }
}
