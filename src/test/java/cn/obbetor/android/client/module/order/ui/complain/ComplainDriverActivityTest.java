/*
 * Opens the complaint screen for a seeded order, with its order and booking ids in the intent,
 * types a complaint and taps the right-hand button. It waits until the server user has a feedback
 * entry and the screen is finishing, then checks the first entry's content and order id.
 */
package cn.obbetor.android.client.module.order.ui.complain;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** Complaining about the driver of an order: the complaint is stored on the server with the order, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ComplainDriverActivityTest extends ServerTest {
    @Test
    public void storesTheComplaintOnTheServer() {
        State.User u = TestOrders.login(server, "13800000301");
        State.Order o = TestOrders.order(server, u, 501);
        Intent intent = new Intent().putExtra("order_id", o.id).putExtra("booking_id", o.bookingId);
        ComplainDriverActivity screen = Robolectric.buildActivity(ComplainDriverActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edt_suggestion)).setText("司机绕路");
        // Clicking this button is what sends the typed complaint.
        screen.findViewById(R.id.btnRight).performClick();
        // Sending and finishing both happen asynchronously, so they are awaited together.
        // u.feedback is the server's live list, and index 0 is read below, so the user must start
        // with no earlier feedback.
        AppFlow.await(() -> !u.feedback.isEmpty() && screen.isFinishing());
        assertEquals("司机绕路", u.feedback.get(0).get("content"));
        assertEquals(o.id, u.feedback.get(0).get("order_id"));
    }
}
