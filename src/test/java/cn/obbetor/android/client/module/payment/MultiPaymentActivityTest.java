package cn.obbetor.android.client.module.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/**
 * Paying all unpaid orders at once: the orders the home polls after a login fill the screen. It offers only
 * third-party channels; Alipay's stand-in answers unpaid, so both orders stay unpaid and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPaymentActivityTest extends ServerTest {
    @Test
    public void listsThePolledUnpaidOrders() {
        State.Order a = TestOrders.order(server, server.state.user("13800000191"), 501);
        State.Order b = TestOrders.order(server, server.state.user("13800000191"), 501);
        b.tip = 0.5;   // a total with fen in it
        OrderFlow.login(OrderFlow.home(), server, "13800000191");   // the home polls the user's orders after the login

        // opened as the order screens open it when the server refuses a new order for unpaid ones
        MultiPaymentActivity screen = Robolectric.buildActivity(MultiPaymentActivity.class).setup().get();
        OrderFlow.waitFor(() -> AppFlow.texts(screen.getWindow().getDecorView()).contains("需支付116.5元"));
        assertTrue(AppFlow.texts(screen.getWindow().getDecorView()).contains("您有2笔订单待支付"));
        AppFlow.tap(screen.findViewById(R.id.btn_pay_ali));

        OrderFlow.waitFor(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(58.0, a.due(), 0.001);
        assertEquals(58.5, b.due(), 0.001);
        assertTrue(server.state.pays.values().stream().anyMatch(p -> "0".equals(p.get("status"))
                && String.valueOf(p.get("order_id")).contains(a.id) && String.valueOf(p.get("order_id")).contains(b.id)
                && String.valueOf(p.get("pay_channel_list")).contains("\"fee\":\"11650\"")));   // 116.5 yuan, sent in fen
    }
}
