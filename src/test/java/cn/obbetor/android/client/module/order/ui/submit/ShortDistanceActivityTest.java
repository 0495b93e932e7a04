/*
 * Logs a user in, opens the short-distance screen, and fills its start and destination with the
 * long-distance test's pick helper. Once the estimate text ends with 元, the shown fee is kept. It
 * is compared with the fee the server stored for the created order. The next started activity must
 * be the order list, carrying that order's booking id.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import stubserver.State;

/** Short distance: the screen stays open once the server's short-distance config arrives; start, destination, estimate shown, submit: the order exists on the server. */
@RunWith(RobolectricTestRunner.class)
public class ShortDistanceActivityTest extends ServerTest {
    @Test
    public void estimatedShortDistanceOrderIsCreated() {
        State.User u = TestOrders.login(server, "13800000632");
        ShortDistanceActivity screen = Robolectric.buildActivity(ShortDistanceActivity.class).setup().get();
        // The finishing check below only means something once the config has arrived, so the wait
        // comes first.
        AppFlow.await(() -> ConfigManager.getConfig().mShortDistanceConfigInfoBean != null);
        AppFlow.settle(600);
        assertFalse(screen.isFinishing());
        assertEquals(u.phone, ((TextView) screen.findViewById(R.id.tv_phone)).getText().toString());

        LongDistanceActivityTest.pick(screen, R.id.view_address_container, EditAddressWithCityActivity.class, "北京", "1", "国贸", 39.9087, 116.4605);
        AppFlow.settle(600);
        LongDistanceActivityTest.pick(screen, R.id.dest_address_container, EditAddressWithCityActivity.class, "北京", "1", "望京", 39.9965, 116.4700);
        assertEquals("望京", ((TextView) screen.findViewById(R.id.tv_destination)).getText().toString());
        TextView estimate = screen.findViewById(R.id.tv_appointment_estimate);
        AppFlow.await(() -> estimate.getText().toString().endsWith("元"));
        // The text without its 元 must be a whole number, e.g. 45元 gives 45; text with decimals
        // would throw NumberFormatException.
        int shownFee = Integer.parseInt(estimate.getText().toString().replace("元", ""));
        assertTrue(shownFee > 39);
        assertTrue(screen.findViewById(R.id.view_estimate_container).isEnabled());   // the estimate's detail is offered

        AppFlow.settle(600);
        screen.findViewById(R.id.btn_call_order).performClick();
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order o = server.state.orders.values().iterator().next();
        assertEquals(u.phone, o.phone);
        assertEquals("国贸", o.startAddress);
        assertEquals("望京", o.endAddress);
        // The fee is compared as an int, so any fraction the server keeps is dropped.
        assertEquals(shownFee, (int) o.fee);
        // A one-slot array lets the lambda keep the intent it polled.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent off the shadow, so intents that are not
        // OrdersActivity are skipped until it appears.
        AppFlow.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && OrdersActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertEquals(o.bookingId, next[0].getStringExtra("order_number"));
    }
}
