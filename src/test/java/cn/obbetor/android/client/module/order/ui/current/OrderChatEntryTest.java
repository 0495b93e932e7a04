/*
 * Logs a user who holds a server-side order into the app and follows the home to the order screen.
 * It taps the 联系司机 entry once it appears, then checks that the next activity is the chat and that
 * the chat shows the order's driver id somewhere in its text.
 */
package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.im.ChatActivity;
import stubserver.State;

/** The order panel's chat entry (the detail's obbetor://204 item) opens the chat with the order's driver. */
@RunWith(RobolectricTestRunner.class)
public class OrderChatEntryTest extends ServerTest {
    @Test
    public void chatEntryOpensTheChat() {
        State.Order o = TestOrders.order(server, server.state.user("13800000161"), 301);
        o.pollsPerStep = 0;
        Activity orders = OrderFlow.next(OrderFlow.login(OrderFlow.home(), server, "13800000161"));
        View root = orders.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("联系司机"));
        OrderFlow.tapLabelled(root, "联系司机");
        Activity chat = OrderFlow.next(orders);
        // Using the class name as the message tells which screen opened instead when the check
        // fails.
        assertTrue(chat.getClass().getName(), chat instanceof ChatActivity);
        // Joining the texts into one string lets the id match inside a longer label.
        OrderFlow.waitFor(() -> AppFlow.texts(chat.getWindow().getDecorView()).toString().contains(o.driver.id));
    }
}
