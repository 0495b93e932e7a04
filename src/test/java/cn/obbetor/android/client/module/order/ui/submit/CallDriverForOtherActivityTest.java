/*
 * Tests CallDriverForOtherActivity on its own, with a user logged in on the server that ServerTest
 * provides. The pickers the screen opens for a result are not run: answer replies for them through
 * Robolectric's shadow, so the screen sees only the returned extras. The first test checks that
 * the ordering user and the picked contact reach the server's order as separate fields, and that
 * the order screen opens for that order. The second test runs the real pickup picker to try its
 * locate button.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressActivity;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import stubserver.State;

/** A driver for someone else: the contact picked in SelectContactActivity is the order's contact on the server. */
@RunWith(RobolectricTestRunner.class)
public class CallDriverForOtherActivityTest extends ServerTest {
    private static final String OTHER = "13911112222";
    /** Taps the row, checks the screen it opens for a result, and answers it with the given data. */
    static void answer(Activity screen, int row, Class<?> picker, Intent data) {
        screen.findViewById(row).performClick();
        // getNextStartedActivityForResult takes the latest request for a result, so each answer
        // must come right after the click that starts its picker; receiveResult matches the reply
        // to that recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void theOtherPersonsPhoneIsTheOrdersContact() {
        State.User u = TestOrders.login(server, "13800000641");
        CallDriverForOtherActivity screen = Robolectric.buildActivity(CallDriverForOtherActivity.class).setup().get();
        AddressInfo2 pickup = AddressInfo2.of(39.9087, 116.4605);
        pickup.name = "国贸";
        pickup.cityId = "1";
        // The pickup carries a name and a cityId, as the address picker's reply would; the screen
        // reads it from the extra "selected_address".
        answer(screen, R.id.view_address_container, EditAddressActivity.class, new Intent().putExtra("selected_address", pickup));
        answer(screen, R.id.view_phone_container, SelectContactActivity.class, new Intent().putExtra("name", "老王").putExtra("phone", OTHER));
        assertEquals(OTHER, ((TextView) screen.findViewById(R.id.tv_phone)).getText().toString());

        screen.findViewById(R.id.btn_call_order).performClick();
        // Ordering first asks in a dialog, and the test presses 确定 before it waits on the server.
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "确定"));
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order o = server.state.orders.values().iterator().next();
        // The order's own phone stays the logged-in user's, while the picked person goes only into
        // contactPhone and contactName.
        assertEquals(u.phone, o.phone);
        assertEquals(OTHER, o.contactPhone);
        assertEquals("老王", o.contactName);
        assertEquals("国贸", o.startAddress);
        // A one-element array lets the lambda keep the intent it found; each poll takes the next
        // started activity, so other intents are passed over until OrdersActivity appears.
        Intent[] next = new Intent[1];
        AppFlow.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && OrdersActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // For this screen the order_number extra carries the server's orderNumber.
        assertEquals(o.orderNumber, next[0].getStringExtra("order_number"));
    }

    /** On the pickup's map the user taps the locate button: the map locates again and stays usable. */
    @Test
    public void locateButtonOnThePickupMap() {
        TestOrders.login(server, "13800000642");
        CallDriverForOtherActivity screen = Robolectric.buildActivity(CallDriverForOtherActivity.class).setup().get();
        screen.findViewById(R.id.view_address_container).performClick();
        // The picker started for a result is launched as a real activity instead of being
        // answered, so its map and locate button run.
        Activity picker = AppFlow.launch(shadowOf(screen).getNextStartedActivityForResult().intent);
        View locate = picker.findViewById(R.id.btn_relocation);
        AppFlow.await(() -> locate.isShown() && locate.isEnabled());
        locate.performClick();
        // After the click the button is still enabled and the map's error view is hidden, which is
        // how the map staying usable is checked.
        assertTrue(locate.isEnabled());
        assertFalse(picker.findViewById(R.id.edit_map_error).isShown());
    }
}
