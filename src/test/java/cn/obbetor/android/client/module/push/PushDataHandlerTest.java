package cn.obbetor.android.client.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.activity.order.invoice.InvoiceHistoryActivity;
import cn.obbetor.android.client.module.push.ui.MessageListNotificationHandleActivity;
import stubserver.State;

/** An invoice push delivered through Getui reaches the app's receiver: a notification is posted; tapping it marks the message read and opens the invoice history, which lists each invoice once. */
@RunWith(RobolectricTestRunner.class)
public class PushDataHandlerTest extends ServerTest {
    @Test
    public void invoicePushNotifiesAndOpensTheInvoices() {
        State.User user = server.state.user("13800000021");
        Map<String, Object> msg = server.state.msg(user, "发票已寄出", "您申请的发票已通过快递寄出");
        // Inserted at index 0 so it heads the user's messages as the newest one.
        user.messages.add(0, msg);
        Map<String, Object> invoice = new HashMap<>();
        invoice.put("id", 7L);
        invoice.put("title", "北京某某科技有限公司");
        invoice.put("amount", 20);
        invoice.put("status", "已寄出");
        user.invoices.add(invoice);
        TestOrders.login(server, user.phone);
        Context app = RuntimeEnvironment.getApplication();

        // The messageid ties the push to the server message, which lets the trampoline mark that
        // message read.
        com.igexin.sdk.PushManager.deliver(app, "{\"type\":\"10\",\"content\":\"您申请的发票已通过快递寄出\",\"messageid\":\"" + msg.get("id") + "\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is awaited; a second would show the push was handled twice.
        AppFlow.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您申请的发票已通过快递寄出", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the intent held in the PendingIntent, so the tap is simulated by
        // launching that intent directly.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageListNotificationHandleActivity.class.getName(), tapped.getComponent().getClassName());
        Activity trampoline = AppFlow.launch(tapped);
        AppFlow.await(() -> Integer.valueOf(1).equals(msg.get("read_status")));

        Activity screen = AppFlow.launch(AppFlow.nextOf(trampoline, InvoiceHistoryActivity.class));
        ListView list = screen.findViewById(R.id.order_history_listview);
        AppFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        AppFlow.settle(2000);   // less than a page: nothing more to load
        assertEquals(0, list.getFooterViewsCount());   // no load-more footer
        String rows = AppFlow.rows(list);
        // Splitting on the title gives n+1 parts for n occurrences, so 2 means exactly one; rows
        // doubles as the failure message.
        assertEquals(rows, 2, rows.split("北京某某科技有限公司").length);   // listed once
        // Opening the list from the notification leaves the delete toolbar hidden.
        assertFalse(screen.findViewById(R.id.layout_delete_toolbar).isShown());
    }

}
