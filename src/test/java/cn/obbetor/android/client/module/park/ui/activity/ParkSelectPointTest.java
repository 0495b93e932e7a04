package cn.obbetor.android.client.module.park.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import stubserver.StubServer;

/** Park valet: the service-point picker lists the park service's points (/user/serverPointList) and hands back the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class ParkSelectPointTest {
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
    public void pointsFromServerAreListedAndPicked() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddressInfo2 here = AddressInfo2.of(39.9087, 116.4605);
        here.name = here.address = "国贸";
        here.cityName = "北京";
        LocationManager2.getInstance();
        AppGlobals.priceApi.setAddress(here, true, 0, false);
        AppFlow.await(() -> LocationManager2.getInstance().getPreferredAddress() != null);
        final Object[] picked = new Object[1];
        ParkSelectPointActivity.start(point -> picked[0] = point);
        Activity picker = AppFlow.next(host);
        ListView list = (ListView) picker.findViewById(cn.obbetor.android.client.R.id.lv_addresses);
        AppFlow.await(() -> list.getAdapter().getCount() > 1);
        AppFlow.settle(500);
        assertTrue(AppFlow.texts(picker.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("代泊服务点1", "0.4km", "代泊服务点2")));
        list.performItemClick(null, 1, 0);
        assertTrue(picked[0] != null);
        assertEquals("代泊服务点1", ((cn.obbetor.android.client.module.park.data.response.Point) picked[0]).name);
        assertTrue(picker.isFinishing());
    }
}
