package cn.obbetor.android.client.module.daijiarequire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import stubserver.StubServer;

/** Driver requirements: the dialog lists the server's asks (c.order.get_driver_ask); "指定司机" picks a nearby driver in DriverListActivity; confirming keeps the choice for the estimate. */
@RunWith(RobolectricTestRunner.class)
public class DriverListActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SpecialEstimateView.extraParams = null;
    }

    @Test
    public void specifiedNearbyDriverBecomesTheRequirement() {
        TestOrders.login(server, "13800000634");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LatLng here = new LatLng(39.915, 116.404);
        DriverApi.getNearbyDrivers("1", "", "", here, here, true, "0", "01004", 1, r -> { }, null);
        AppFlow.await(() -> AppState.getDriverList() != null && !AppState.getDriverList().isEmpty());

        RequireDialog dialog = RequireDialog.createAndShow("", "", "1", null, null, null);
        View root = dialog.getWindow().getDecorView();
        AppFlow.await(() -> AppFlow.find(root, "指定司机") != null);
        assertNotNull(AppFlow.find(root, "会说英语"));
        assertNotNull(AppFlow.find(root, "驾龄5年以上"));
        AppFlow.settle(600);
        root.findViewById(R.id.driver_rl).performClick();

        Activity list = AppFlow.next(host);
        assertTrue(list instanceof DriverListActivity);
        ListView rows = list.findViewById(R.id.lv_driver_choice);
        AppFlow.await(() -> rows.getChildCount() > 0);
        View first = rows.getChildAt(0);
        String driverId = ((TextView) first.findViewById(R.id.id_tv_driver_id)).getText().toString();
        boolean known = false;
        for (DriverInfo d : AppState.getDriverList()) {
            known |= driverId.contains(d.getDriverId()) && "0".equals(d.getState());
        }
        assertTrue(driverId, known);
        ((RadioButton) first.findViewById(R.id.radio_single)).setChecked(true);
        list.findViewById(R.id.tv_sure).performClick();
        assertTrue(list.isFinishing());

        TextView chosen = root.findViewById(R.id.tv_driver);
        AppFlow.await(() -> driverId.contains(chosen.getText()) && chosen.getText().length() > 0);
        root.findViewById(R.id.tv_sure).performClick();
        Map<String, String> asks = new HashMap<>();
        asks.put("specifiedDriverId", chosen.getText().toString());
        asks.put("age", "N");
        asks.put("english", "N");
        assertEquals(asks, SpecialEstimateView.extraParams);
    }
}
