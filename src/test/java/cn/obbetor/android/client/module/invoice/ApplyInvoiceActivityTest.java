/*
 * Seeds a stub-server user with one order paid at 58 and one earlier invoice, then opens the
 * invoice screen and waits until the amount text contains 38. It fills the form, replaces the
 * server's invoicesave handler to capture the posted parameters, submits, and checks the amount
 * and type that were sent. Finally it opens the request history and waits for the seeded invoice's
 * title to appear in the list. The server comes from ServerTest.
 */
package cn.obbetor.android.client.module.invoice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import stubserver.State;

/** Requesting an invoice: the screen offers the server's invoiceable amount, sends the amount typed, and the history lists the server's invoices. */
@RunWith(RobolectricTestRunner.class)
public class ApplyInvoiceActivityTest extends ServerTest {
    @Test
    public void showsTheAmountAndListsTheHistory() {
        State.User u = TestOrders.login(server, "13800000311");
        State.Order o = TestOrders.order(server, u, 501);
        // The expected offer of 38 is this 58 less the earlier invoice's 20.
        o.paid = 58;
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("id", 7L);
        earlier.put("title", "北京某某科技有限公司");
        earlier.put("amount", 20);
        earlier.put("date", "2026-12-01");
        earlier.put("status", "已申请");
        u.invoices.add(earlier);
        ApplyInvoiceActivity screen = Robolectric.buildActivity(ApplyInvoiceActivity.class).setup().get();
        TextView max = screen.findViewById(R.id.tv_apply_invoice_title);
        AppFlow.settle(300);   // the screen loads its data 100 ms after it starts
        AppFlow.await(() -> max.getText().toString().contains("38"));
        ((EditText) screen.findViewById(R.id.et_invoice_title)).setText("北京某某科技有限公司");
        ((TextView) screen.findViewById(R.id.tv_address)).setText("北京市朝阳区建国路1号");
        ((EditText) screen.findViewById(R.id.edt_name)).setText("张三");
        ((EditText) screen.findViewById(R.id.edt_phone)).setText("13800000311");
        // A one-element array lets the handler lambda, which may only capture effectively final
        // locals, hand the posted parameters back to the test.
        Map<?, ?>[] sent = new Map<?, ?>[1];
        // The handler only records the parameter map it receives; the test checks what was sent,
        // not the screen's reaction to a reply.
        server.on("c.my.invoicesave", (p, st) -> {
            sent[0] = p;
            return null;
        });
        ((EditText) screen.findViewById(R.id.et_real_invoice_number)).setText("30");
        // Clicking this radio button is what makes the type sent "2" in the assertion below.
        screen.findViewById(R.id.radioFemale).performClick();
        screen.findViewById(R.id.btn_invoiceApply).performClick();
        // Submitting is asynchronous; the wait ends once the handler has run.
        AppFlow.await(() -> sent[0] != null);
        assertEquals("30", sent[0].get("client_amount"));   // the typed amount is kept and sent
        assertEquals("2", sent[0].get("type"));   // and the chosen invoice type

        // The history screen reads invoices back from the server, so the seeded title appears only
        // if u.invoices is served to it.
        AppFlow.click(screen.getWindow().getDecorView(), "申请记录");
        Activity history = AppFlow.next(screen);
        ListView list = history.findViewById(R.id.order_history_listview);
        AppFlow.await(() -> AppFlow.rows(list).contains("北京某某科技有限公司"));
    }
}
