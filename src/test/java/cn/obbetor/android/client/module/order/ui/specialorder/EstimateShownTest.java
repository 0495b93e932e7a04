package cn.obbetor.android.client.module.order.ui.specialorder;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import stubserver.StubServer;

/** The order panel's estimate: c.order.confirm's price (the server's distance rule) shows in the estimate list. */
@RunWith(RobolectricTestRunner.class)
public class EstimateShownTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SubmitNeedEndAddressView.isSureSubmitMode = false;
    }

    private static AddressInfo2 address(String name, double lat, double lng) {
        AddressInfo2 a = AddressInfo2.of(lat, lng);
        a.name = name;
        a.cityName = "北京";
        return a;
    }

    @Test
    public void estimateFromServerRuleIsShown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SpecialEstimateView estimate = new SpecialEstimateView(host);
        host.setContentView(estimate);
        SubmitOrderConfig.SubmitOrderConfigItem item = new SubmitOrderConfig.SubmitOrderConfigItem();
        item.id = 1;
        item.business = "1";
        item.bookingType = "01004";
        item.source = "0";
        item.actionUrl = "obbetor://23";
        SubmitNeedEndAddressView.isSureSubmitMode = true;
        // 国贸 -> 颐和园: about 24 km by the server's rule (straight line x 1.3): 39 + 3 x 20 yuan.
        estimate.requestEstimate(item, address("国贸", 39.9087, 116.4605), address("颐和园", 39.9999, 116.2755), 0, "", 0);
        AppFlow.await(() -> AppFlow.texts(host.getWindow().getDecorView()).contains("预估99元"));
        assertTrue(!estimate.isLoading());
    }
}
