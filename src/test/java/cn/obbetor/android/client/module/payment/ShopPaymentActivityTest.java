package cn.obbetor.android.client.module.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config.ParamKeys;
import stubserver.State;

/** A car-care bill handed over by the shop page (EDJWebViewActivity.initPayment's extras): WeChat goes to the cashier and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopPaymentActivityTest extends ServerTest {
    @Test
    public void wechatPayStaysUnpaid() {
        State.User u = TestOrders.login(server, "13800000172");
        State.Order o = TestOrders.order(server, u, 501);
        o.fee = 120;
        String payInfo = "{\"code\":0,\"data\":{\"cast\":\"120.00\",\"callback_url\":\"https://shop.example/cb\","
                + "\"customer\":{\"business_short_name\":\"车享养护\",\"logo\":\"\"},"
                + "\"settle_fee\":[{\"key\":\"小保养\",\"value\":\"120.00\"}]}}";
        Intent intent = new Intent().putExtra("order_id", o.id).putExtra("complete_url", "https://shop.example/done")
                .putExtra("payInfo", payInfo).putExtra("source", "" + ParamKeys.Platform.CARCARE.getCode());
        ShopPaymentActivity screen = Robolectric.buildActivity(ShopPaymentActivity.class, intent).setup().get();
        AppFlow.await(() -> "120.00".contentEquals(((TextView) screen.findViewById(R.id.tv_total)).getText()));
        assertTrue(AppFlow.texts(screen.getWindow().getDecorView()).contains("车享养护"));
        View wx = screen.findViewById(R.id.btn_pay_wx);
        assertEquals(View.VISIBLE, wx.getVisibility());
        AppFlow.settle(500);   // AppUtil.isFastClick drops a tap within 500 ms of the previous one
        wx.performClick();
        AppFlow.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(120.0, o.due(), 0.001);
        assertTrue(server.state.pays.values().stream().anyMatch(p -> o.id.equals(p.get("order_id")) && "0".equals(p.get("status"))));
    }
}
