package cn.obbetor.android.client.module.park.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** Take the car back: on a parked, paid order the bottom panel's "我要取车" asks for the car (createTaken), the server order turns into a take-back, and the screen shows the take code. */
@RunWith(RobolectricTestRunner.class)
public class ParkTakeCarTest extends ServerTest {
    @Test
    public void parkedCarIsTakenBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        State.User u = TestOrders.login(server, "13800138006");
        State.Order o = new State.Order();
        o.kind = o.bookingType = "park";
        o.id = server.state.nextId();
        o.orderNumber = "K" + o.id + "4321";
        o.bookingId = "S" + o.id;
        o.phone = u.phone;
        o.startLat = 39.9087;
        o.startLng = 116.4605;
        o.endLat = 39.9117;
        o.endLng = 116.4585;
        o.startAddress = "国贸";
        o.endAddress = "代泊服务点1";
        o.fee = o.paid = 30;
        o.code = 160;
        o.driver = server.state.driver("BJ2468");
        server.state.orders.put(o.id, o);
        ParkOrderActivity.start(o.id, true);
        Activity screen = AppFlow.next(host);
        View root = screen.getWindow().getDecorView();
        AppFlow.await(() -> AppFlow.texts(root).contains("泊车完成") && AppFlow.find(root, "我要取车") != null);
        assertTrue(AppFlow.click(root, "我要取车"));
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing()
                && AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "确定取车") != null);
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "确定取车"));
        AppFlow.await(() -> "take".equals(o.bookingType));
        assertTrue(o.code >= 230);
        // the take-back order reaches the screen through the order polling (every 5 s): its take code from the park service
        for (int i = 0; i < 40 && !AppFlow.texts(root).contains("取车码: 4321"); i++) {
            AppFlow.settle(300);
        }
        assertTrue(AppFlow.texts(root).toString(), AppFlow.texts(root).contains("取车码: 4321"));
        assertEquals(30, o.paid, 0.001);
    }
}
