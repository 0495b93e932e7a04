/*
 * Logs in with a running order, opens it from the home screen and taps 修改目的地. The address picker
 * is built from the intent the orders screen asked to start. The test types a query, taps the 国贸商城
 * suggestion, and takes the picker through pause, stop and destroy, after which the orders screen
 * shows a confirm dialog. Confirming must set the end address and latitude of the server's order.
 */
package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;

/** From the start, logged in: the destination of the running order changed from its panel; the server's order has the new end. */
@RunWith(RobolectricTestRunner.class)
public class ModifyDestinationTest extends ServerTest {
    @Test
    public void newDestinationReachesTheServer() {
        State.Order o = TestOrders.order(server, server.state.user("13800000181"), 304);
        o.pollsPerStep = 0;   // the driver is driving while the user changes the destination
        Activity screen = OrderFlow.next(OrderFlow.login(OrderFlow.home(), server, "13800000181"));
        assertTrue(screen.getClass().getName(), screen instanceof OrdersActivity);
        View root = screen.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("修改目的地"));
        OrderFlow.tapLabelled(root, "修改目的地");

        Intent[] pick = new Intent[1];
        // The assignment inside the await keeps the intent once it appears; the array is needed
        // because a lambda cannot assign a local.
        AppFlow.await(() -> (pick[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // Robolectric does not launch started activities by itself, so the picker is built by hand
        // from that intent.
        ActivityController<SelectAddressActivity> picker = Robolectric.buildActivity(SelectAddressActivity.class, pick[0]).setup();
        ((CanClearEditText) picker.get().findViewById(R.id.edt_address_input)).setText("国贸");
        ListView places = picker.get().findViewById(R.id.lv_addresses);
        // Suggestions arrive asynchronously after the text changes, so the test polls for the row
        // before tapping it.
        OrderFlow.waitFor(() -> AppFlow.find(places, "国贸商城") != null);
        OrderFlow.tapRow(places, "国贸商城");
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();   // what the system does with a finished screen; the pick is handed on in onStop

        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing());
        View dialog = AppFlow.dialog().getWindow().getDecorView();
        assertTrue(AppFlow.texts(dialog).contains("国贸商城"));
        AppFlow.click(dialog, "确认修改");
        OrderFlow.waitFor(() -> "国贸商城".equals(o.endAddress));
        // The picked place's latitude must reach the server along with its name; the 1e-4
        // tolerance allows for small rounding on the way.
        assertEquals(39.9147, o.endLat, 1e-4);
    }
}
