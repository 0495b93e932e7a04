/*
 * Builds the car-life tab by hand inside a bare activity, fills the Shouqi ride panel's route, and
 * follows the submit through the cashier to the order screen. The group cache must be filled
 * before the tab is switched. The addresses are set on the address view before onAddressesChanged
 * asks for the estimate. Each later step waits on the stub server's state or on the texts under
 * the host's window or the next activity's window.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.carlife.ui.CarlifeOrderView;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderActivity;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.shouqi.refresh.SQGroupListCache;
import cn.obbetor.android.client.ui.view.HomeMapView;
import stubserver.State;

/** Shouqi car ride: the panel's submit prepays through the cashier (balance), createOrder makes the ride, and the order screen shows its state (pollingOrder). */
@RunWith(RobolectricTestRunner.class)
public class SQRideOrderTest extends ServerTest {
    @Test
    public void prepaidRideIsCreatedAndOrderScreenShowsIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestOrders.login(server, "13800138003");
        ShouqiApi.fetchGroupsAndStore("1");
        // The fetch is waited on until the cache holds a value, so the panel is built after the
        // groups exist.
        AppFlow.await(() -> SQGroupListCache.getInstance().groupListStorage.get() != null);
        AddressInfo2 start = OrderPanel.address("国贸", 39.9087, 116.4605);
        // Same city id as the groups fetched above.
        start.cityId = "1";
        AddressInfo2 end = OrderPanel.address("西单", 39.9069, 116.3742);
        SubmitOrderConfig.SubmitOrderConfigItem item = new SubmitOrderConfig.SubmitOrderConfigItem();
        item.action_target = item.actionUrl = "obbetor://99";
        item.source = "0";
        item.bookingType = "01004";
        CarlifeOrderView tab = new CarlifeOrderView(host);
        android.widget.RelativeLayout home = new android.widget.RelativeLayout(host);
        home.addView(tab);
        // The tab must sit in the host's content, because every text check reads the host's decor
        // view.
        host.setContentView(home);
        tab.setMapView(new HomeMapView(host, null));
        // switchOrder gets the item; the cast below fails with ClassCastException unless these
        // values give a SubmitSQAnycallOrderView.
        tab.switchOrder(item, true);
        AppFlow.settle(300);
        SubmitSQAnycallOrderView panel = (SubmitSQAnycallOrderView) tab.getSubmitView();
        panel.addressView.setStartAddress(start);
        panel.addressView.setEndAddress(end);
        panel.onAddressesChanged(start, end);
        AppFlow.await(() -> AppFlow.texts(host.getWindow().getDecorView()).contains("35.02"));

        // performClick returns true only when the button has a click listener.
        assertTrue(panel.findViewById(R.id.btn_submit).performClick());
        Activity cashier = AppFlow.next(host);
        assertTrue(cashier instanceof EDJPaymentActivity);
        AppFlow.settle(500);
        assertTrue(cashier.findViewById(R.id.id_tv_sure).performClick());
        // Paying creates the order on the server; waiting here keeps the order reads below from
        // racing it.
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order ride = server.state.orders.values().iterator().next();
        assertEquals("sq", ride.kind);
        assertEquals("国贸", ride.startAddress);
        assertEquals("西单", ride.endAddress);
        // The order screen is expected to be started from the cashier, not from the host.
        Activity screen = AppFlow.next(cashier);
        assertTrue(screen instanceof SQOrderActivity);
        assertTrue("prepaid from the balance", server.state.user("13800138003").balance < 100);
        // the order screen follows the ride by pollingOrder: the gateway's driver has taken it
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(ride.driver.name, "司机已接单")));
    }
}
