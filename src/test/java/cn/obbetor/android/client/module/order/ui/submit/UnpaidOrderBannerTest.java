package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.payment.AutoPayActivity;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import stubserver.State;

/** A finished order not yet paid: after the login the home shows its banner, which leads to the order's fee, its 去支付 and the cashier, paid from the balance; with auto-pay off the app then offers it, and 开启 turns it on. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidOrderBannerTest extends ServerTest {
    @Test
    public void bannerLeadsToPayment() {
        State.Order o = TestOrders.order(server, server.state.user("13800000121"), 501);
        HomeActivity home = OrderFlow.home();
        OrderFlow.login(home, server, "13800000121");   // the login brings the home it was opened from to the front
        View root = home.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("您有待支付的订单"));
        AppFlow.settle(1200);   // the banner ignores a tap right after another
        OrderFlow.tapLabelled(root, "您有待支付的订单");
        Activity detail = OrderFlow.next(home);
        assertTrue(detail instanceof OrderHistoryDetailActivityNew);
        View panel = detail.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(panel).contains("去支付"));
        assertTrue(AppFlow.texts(panel).toString(), AppFlow.texts(panel).contains("58元   "));
        assertTrue(o.due() > 0);
        AppFlow.settle(600);   // quicker taps are ignored
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // the home's own unpaid-order check opened the same detail as well
        }
        AppFlow.click(panel, "去支付");
        Activity cashier = OrderFlow.next(detail);
        assertTrue(cashier.getClass().getName(), cashier instanceof EDJPaymentActivity);
        AppFlow.settle(600);
        AppFlow.click(cashier.getWindow().getDecorView(), "确认支付");   // the user's balance (100) covers the fee
        OrderFlow.waitFor(() -> o.due() == 0);
        Activity offer = AppFlow.launch(AppFlow.nextOf(cashier, AutoPayActivity.class));   // paid from the balance, auto-pay off
        assertTrue(AppFlow.texts(offer.getWindow().getDecorView()).containsAll(Arrays.asList("是否开启余额自动支付？", "开启", "暂不")));
        AppFlow.tapAfterPause(offer.findViewById(R.id.id_tv_ok));
        OrderFlow.waitFor(() -> "Y".equals(server.state.user("13800000121").habits.get("personalBalanceFlag")));
    }
}
