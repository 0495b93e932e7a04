package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import stubserver.State;

/** The current order: after logging in, the home opens the unfinished order, which follows the stand-in to its end; the driver's place on the map stays inside the window. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest extends ServerTest {
    @Test
    public void followsTheOrderThroughItsStates() {
        HomeActivity home = OrderFlow.home();
        State.Order o = TestOrders.order(server, server.state.user("13800000151"), 301);
        o.startLat = 39.9087;   // 国贸, away from the map's first place
        o.startLng = 116.4600;
        o.driver = server.state.driversNear(o.startLat, o.startLng, 1).get(0);
        Activity screen = OrderFlow.next(OrderFlow.login(home, server, "13800000151"));
        assertTrue(screen.getClass().getName(), screen instanceof OrdersActivity);
        View root = screen.getWindow().getDecorView();
        for (String state : new String[]{"司机已就位", "代驾中", "已完成"}) {
            OrderFlow.waitFor(() -> AppFlow.texts(root).contains(state));
            List<String> shown = AppFlow.texts(root);
            assertTrue(shown.toString(), shown.contains(o.driver.name));
            MapView map = screen.findViewById(R.id.map_view);
            for (InfoWindow w : map.getMap().getAllInfoWindows()) {   // the driver's window, at the driver's place on the map
                int[] at = new int[2];
                w.getView().getLocationInWindow(at);
                assertTrue(AppFlow.texts(w.getView()) + " at " + at[0] + "," + at[1],
                        at[0] >= 0 && at[0] < root.getWidth() && at[1] >= 0 && at[1] < root.getHeight());
            }
        }
    }
}
