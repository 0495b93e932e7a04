/*
 * Seeds one message and twelve invoices for a user and logs in. The test then taps that message in
 * the message list and launches the invoice screen that the tap starts. The invoice list must stop
 * at invoice 10 with the load-more footer, and selecting its last row must bring in invoices 11
 * and 12. Once all twelve are shown, the footer must be gone.
 */
package cn.obbetor.android.client.activity.order.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.message.ui.MessageListActivity;
import stubserver.State;

/** The invoice message opens the invoice records: of 12 invoices, 10 come with the footer offering more, the end of the list brings the other 2, and then nothing more is offered. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceHistoryActivityTest extends ServerTest {
    @Test
    public void invoiceMessageOpensTwelveInvoicesByPages() {
        State.User user = server.state.user("13800000512");
        Map<String, Object> msg = server.state.msg(user, "发票已寄出", "您申请的发票已通过快递寄出");
        msg.put("type", 4);
        // Index 0 puts this message first, so it sits at list position 1, just below the header,
        // where the click below lands.
        user.messages.add(0, msg);
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> invoice = new HashMap<>();
            invoice.put("id", (long) i);
            invoice.put("title", "发票抬头" + i);
            // Amounts grow with the index, for example invoice 12 has 120.
            invoice.put("amount", 10 * i);
            invoice.put("status", "已申请");
            user.invoices.add(invoice);
        }
        TestOrders.login(server, user.phone);

        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView messageList = messages.findViewById(R.id.id_msg_list);
        AppFlow.await(() -> messageList.getAdapter().getCount() == 3);   // the list's header and two messages
        // Position 1 is the first message after the header, the one just added at index 0.
        messageList.performItemClick(messageList.getAdapter().getView(1, null, messageList), 1, 0);
        // The test expects the tap to start InvoiceHistoryActivity and launches that intent
        // itself.
        Activity screen = AppFlow.launch(AppFlow.nextOf(messages, InvoiceHistoryActivity.class));
        ListView list = screen.findViewById(R.id.order_history_listview);
        String loadMore = screen.getString(R.string.ui_list_load_more);
        AppFlow.await(() -> AppFlow.rows(list).contains("发票抬头10"));
        // Waiting here gives any extra page time to load, so the missing invoice 11 really means
        // the first page held 10.
        AppFlow.settle(1000);
        assertFalse(AppFlow.rows(list), AppFlow.rows(list).contains("发票抬头11"));
        assertTrue(AppFlow.rows(list), AppFlow.rows(list).contains(loadMore));

        // Count minus one minus the footers is the last invoice row, just above the footer, which
        // is what triggers the next page.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());   // the user scrolls to the end of the list
        AppFlow.await(() -> AppFlow.rows(list).contains("发票抬头12"));
        // Reaching the end a second time, with all 12 loaded, must not add rows or bring the
        // footer back.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        AppFlow.settle(2000);
        // Data rows are the list's count less its header and footer views; the message shows the
        // row texts if it fails.
        assertEquals(AppFlow.rows(list), 12, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(0, list.getFooterViewsCount());
        assertFalse(AppFlow.rows(list).contains(loadMore));
    }
}
