package cn.obbetor.android.client.module.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;
import stubserver.StubServer;

/**
 * Paying all unpaid orders at once. The screen offers only third-party channels; Alipay's stand-in answers
 * unpaid, so both orders stay unpaid and the screen stays. Nothing in the app fills the order manager's
 * pending pays, so the test puts the server's two unpaid orders there.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPaymentActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void alipayLeavesBothOrdersUnpaid() {
        State.User u = TestOrders.login(server, "13800000191");
        State.Order a = TestOrders.order(server, u, 501);
        State.Order b = TestOrders.order(server, u, 501);
        Map<String, String> pending = new HashMap<>();
        pending.put(a.id, "5800");
        pending.put(b.id, "5800");
        EDJApp.getInstance().getOrderManager().setPayOrders(pending, 11600);

        MultiPaymentActivity screen = Robolectric.buildActivity(MultiPaymentActivity.class).setup().get();
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).contains("需支付116元"));
        assertTrue(AppFlow.texts(screen.getWindow().getDecorView()).contains("您有2笔订单待支付"));
        AppFlow.tap(screen.findViewById(R.id.btn_pay_ali));

        AppFlow.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(58.0, a.due(), 0.001);
        assertEquals(58.0, b.due(), 0.001);
        assertTrue(server.state.pays.values().stream().anyMatch(p -> "0".equals(p.get("status"))
                && String.valueOf(p.get("order_id")).contains(a.id) && String.valueOf(p.get("order_id")).contains(b.id)));
    }
}
