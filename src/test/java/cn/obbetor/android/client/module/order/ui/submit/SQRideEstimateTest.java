package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.eventbus.events.OrderFailedEvent;
import cn.obbetor.android.client.module.carlife.ui.CarlifeOrderView;
import cn.obbetor.android.client.module.order.data.SQSubmitAddressModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.shouqi.refresh.SQGroupListCache;
import cn.obbetor.android.client.ui.view.HomeMapView;

/** Shouqi car ride, from the car-life tab (CarlifeOrderView): before a fix the panel starts at the place found last time; it shows the open gateway's car groups and the estimated price for the route; a route handed back re-estimated is prepaid at its new price. */
@RunWith(RobolectricTestRunner.class)
public class SQRideEstimateTest extends ServerTest {
    @Test
    public void carRidePriceFromGatewayIsShown() {
        AddressInfo2 last = OrderPanel.address("国贸商城", 39.9087, 116.4605);   // the place found last time, and no fix now
        last.address = "建国门外大街1号";
        AppGlobals.appConfigPrefs.edit().putString("location_address", AppGlobals.gson.toJson(last)).commit();
        System.setProperty("baidu.location.latitude", "0");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestOrders.login(server, "13800138001");
        ShouqiApi.fetchGroupsAndStore("1");
        AppFlow.await(() -> SQGroupListCache.getInstance().groupListStorage.get() != null);
        AddressInfo2 start = OrderPanel.address("国贸", 39.9087, 116.4605);
        start.cityId = "1";
        AddressInfo2 end = OrderPanel.address("西单", 39.9069, 116.3742);
        SubmitOrderConfig.SubmitOrderConfigItem item = new SubmitOrderConfig.SubmitOrderConfigItem();
        item.action_target = "obbetor://99";
        item.actionUrl = "obbetor://99";
        item.source = "0";
        item.bookingType = "01004";
        CarlifeOrderView tab = new CarlifeOrderView(host);
        android.widget.RelativeLayout home = new android.widget.RelativeLayout(host);
        home.addView(tab);
        host.setContentView(home);
        tab.setMapView(new HomeMapView(host, null));
        tab.switchOrder(item, true);
        AppFlow.settle(300);
        SubmitSQAnycallOrderView panel = (SubmitSQAnycallOrderView) tab.getSubmitView();
        assertEquals("国贸商城", ((TextView) panel.addressView.findViewById(R.id.tv_start_address)).getText().toString());
        System.clearProperty("baidu.location.latitude");
        panel.addressView.setStartAddress(start);
        panel.addressView.setEndAddress(end);
        panel.onAddressesChanged(start, end);
        // 国贸 -> 西单: 9.6 km on the gateway's rule for the economy group, 13 + 9.6 x 2.3 yuan.
        AppFlow.await(() -> AppFlow.texts(host.getWindow().getDecorView()).contains("35.02"));
        assertTrue(AppFlow.texts(host.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("经济型", "舒适型", "商务型")));

        // a ride that found no driver hands its route back (OrderFailedEvent): the panel estimates 国贸 -> 望京, and the prepay asks that fare
        SQSubmitAddressModel failed = new SQSubmitAddressModel();
        failed.startAddress = start;
        failed.endAddress = OrderPanel.address("望京", 39.9965, 116.4700);
        AppGlobals.adEventBus.post(new OrderFailedEvent(failed));
        AppFlow.await(() -> AppFlow.texts(host.getWindow().getDecorView()).contains("42.29"));
        assertTrue(panel.findViewById(R.id.btn_submit).performClick());
        Activity cashier = AppFlow.next(host);
        AppFlow.await(() -> AppFlow.texts(cashier.getWindow().getDecorView()).contains("待支付42.29元"));
    }
}
