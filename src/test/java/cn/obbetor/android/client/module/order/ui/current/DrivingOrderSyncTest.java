package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import stubserver.State;

/** The current order under way, with the server's sync switch off: after logging in, the home opens it, and the app draws the ride itself on every update (no synced route line or car window). */
@RunWith(RobolectricTestRunner.class)
public class DrivingOrderSyncTest extends ServerTest {
    @Test
    public void drivingOrderWithSyncSwitchedOff() throws Exception {
        server.state.baiduSync = false;
        HomeActivity home = OrderFlow.home();
        State.Order o = TestOrders.order(server, server.state.user("13800000156"), 303);
        o.pollsPerStep = 0;
        Activity screen = OrderFlow.next(OrderFlow.login(home, server, "13800000156"));
        assertTrue(screen.getClass().getName(), screen instanceof OrdersActivity);
        View root = screen.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("代驾中"));
        AppFlow.settle(6000);   // the switch has come and the order has been updated again
        BaiduMap map = ((EDJBaseMapView) screen.findViewById(R.id.mapview_path)).getBaiduMap();
        assertTrue(map.getAllInfoWindows().isEmpty());
        Field overlays = BaiduMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        assertTrue(((List<?>) overlays.get(map)).stream().noneMatch(x -> x instanceof Polyline));
    }
}
