package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import stubserver.State;
import stubserver.StubServer;

/** A finished order not yet paid: after the login the home shows its banner, and the banner leads to the order's payment. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidOrderBannerTest {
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
    public void bannerLeadsToPayment() {
        State.Order o = TestOrders.order(server, server.state.user("13800000121"), 501);
        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, "13800000121");
        View root = home.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("您有待支付的订单"));
        Activity detail = OrderFlow.next(home);   // the home opens the unpaid order once after a login
        assertTrue(detail.getClass().getName(), detail instanceof OrderHistoryDetailActivityNew);
        detail.finish();
        AppFlow.settle(1200);   // the banner ignores a tap right after another

        OrderFlow.tapLabelled(root, "您有待支付的订单");
        Activity again = OrderFlow.next(home);
        assertTrue(again instanceof OrderHistoryDetailActivityNew);
        View panel = again.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(panel).contains("去支付"));
        OrderFlow.tapLabelled(panel, "去支付");
        Activity pay = OrderFlow.next(again);
        System.out.println("DBG " + pay.getClass().getName() + " " + AppFlow.texts(pay.getWindow().getDecorView()));
        OrderFlow.waitFor(() -> AppFlow.texts(pay.getWindow().getDecorView()).toString().contains("58"));
        assertTrue(o.due() > 0);
    }
}
