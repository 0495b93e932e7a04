/*
 * Drives the order cashier against the stub server. cashier() fetches the pay-type list through
 * PayApi and waits for the answer, then opens EDJPaymentActivity from a bare host activity. If a
 * channel is given, it taps that channel's row, waits out the tap debounce and taps confirm. Each
 * test logs a fresh user in, creates an order of 501 through TestOrders and checks the server
 * afterwards. Paying from the balance finishes the screen and clears the amount due, while Alipay
 * and WeChat leave it due, keep the screen open and show a toast.
 */
package cn.obbetor.android.client.module.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import com.android.volley.VolleyError;
import stubserver.State;

/** The cashier for a finished order: balance pays on the server; Alipay and WeChat (not installed) stay unpaid and the screen says so. */
@RunWith(RobolectricTestRunner.class)
public class EDJPaymentActivityTest extends ServerTest {
    /**
     * With a null channel no row is tapped, so the way preselected by the screen is the one paid;
     * balancePaysTheOrder relies on that.
     */
    private EDJPaymentActivity cashier(State.Order o, String channel) {
        // One-element array so the anonymous listener can hand its answer back; it stays null
        // until onSuccess runs, which the await below polls.
        PayInfo[] info = new PayInfo[1];
        PayApi.getPayTypeList(1, 1, o.id, null, null, 0, 0, "0", "", new ResponseListener<PayInfo>() {
            @Override
            public void onSuccess(RequestHandle handle, PayInfo response) {
                info[0] = response;
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                throw new AssertionError(error);
            }
        });
        AppFlow.await(() -> info[0] != null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host built just above gives start() an activity to launch from, and
        // AppFlow.next(host) returns the cashier it started.
        EDJPaymentActivity.start(o.id, info[0], 1, 1, 0, 0, "", 0.0, "", null);
        EDJPaymentActivity screen = (EDJPaymentActivity) AppFlow.next(host);
        if (channel != null) {
            AppFlow.await(() -> AppFlow.find(screen.getWindow().getDecorView(), channel) != null);
            View name = AppFlow.find(screen.getWindow().getDecorView(), channel);
            // The channel's label and its select container share one parent row, so the tap goes
            // to that sibling rather than to the label itself.
            AppFlow.tap(((View) name.getParent()).findViewById(R.id.id_ll_select_container));
        }
        AppFlow.settle(500);   // AppUtil.isFastClick drops a tap within 500 ms of the previous one (the last test's)
        AppFlow.tap(screen.findViewById(R.id.id_tv_sure));
        return screen;
    }

    @Test
    public void balancePaysTheOrder() {
        State.User u = TestOrders.login(server, "13800000161");
        State.Order o = TestOrders.order(server, u, 501);
        EDJPaymentActivity screen = cashier(o, null);
        AppFlow.await(screen::isFinishing);
        // The order's 58 (its due in the tests below) comes off the balance, leaving 42, and
        // nothing stays due.
        assertEquals(42.0, u.balance, 0.001);
        assertEquals(0.0, o.due(), 0.001);
    }

    @Test
    public void alipayStaysUnpaid() {
        State.User u = TestOrders.login(server, "13800000162");
        // With an empty balance nothing can be taken from it, so the order's full 58 stays due
        // unless the chosen channel pays.
        u.balance = 0;
        State.Order o = TestOrders.order(server, u, 501);
        EDJPaymentActivity screen = cashier(o, "支付宝支付");
        AppFlow.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertEquals(58.0, o.due(), 0.001);
        assertFalse(screen.isFinishing());
        // The server still holds a pay order on the ALI channel with status "0": it was created
        // but never paid.
        assertTrue(server.state.pays.values().stream().anyMatch(p -> "ALI".equals(p.get("channel")) && "0".equals(p.get("status"))));
    }

    @Test
    public void wechatWithoutTheAppStaysUnpaid() {
        State.User u = TestOrders.login(server, "13800000163");
        u.balance = 0;
        State.Order o = TestOrders.order(server, u, 501);
        EDJPaymentActivity screen = cashier(o, "微信支付");
        AppFlow.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // WeChat is not installed here, so the cashier gives a plain failure instead of Alipay's
        // cancel message.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(58.0, o.due(), 0.001);
        assertFalse(screen.isFinishing());
    }
}
