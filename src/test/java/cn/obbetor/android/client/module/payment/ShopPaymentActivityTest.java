/*
 * Drives ShopPaymentActivity the way the car-life web page does. Each test opens 车生活 for a fresh
 * phone, swipes to the 保养 page and calls its initPaymentData with JSON holding a return URL, a
 * source and the bill as a nested JSON string. The screen reads the bill's lines, total and
 * customer from it. A WeChat tap creates an unpaid pay order for the full amount, a total with
 * jiao becomes exact fen, and a bill whose code is not 0 shows an error. logOut runs after every
 * test, so the next one starts logged out.
 */
package cn.obbetor.android.client.module.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.view.CarLifeViewTest;
import stubserver.State;

/** 车生活 → 保养: the shop page hands its bill over (initPaymentData); 微信支付 asks the stand-in to pay it and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopPaymentActivityTest extends ServerTest {
    @After
    public void logOut() {
        UserSession.logout();   // each test logs in from the home screen, which the session of another test would skip
    }

    @Test
    public void wechatPayStaysUnpaid() throws Exception {
        State.Order o = TestOrders.order(server, server.state.user("13800000172"), 501);   // the shop's order as the backend holds it
        o.kind = "carcare";
        // Matches the cast in payInfo below, so the pay order's amount can be checked against the
        // server's due.
        o.fee = 268;
        HomeActivity home = CarLifeViewTest.openCarLife(server, "13800000172");
        // payInfo is itself a JSON string nested as a value of the outer JSON. Code 0 marks a
        // bill, cast is the total shown, settle_fee lists its lines as key/value pairs and
        // data.customer names the shop.
        String payInfo = "{\"code\":0,\"order_id\":\"" + o.id + "\",\"customer\":{\"customerName\":\"王小明\"},\"data\":{\"cast\":\"268.00\","
                + "\"customer\":{\"business_short_name\":\"车享养护\",\"logo\":\"\"},\"settle_fee\":[{\"key\":\"小保养\",\"value\":\"268.00\"}]}}";
        // callOnPage runs the page's bridge method with the given argument and returns the
        // ShopPaymentActivity it opened.
        Activity screen = CarLifeViewTest.callOnPage(home, CarLifeViewTest.swipeTo(home, "保养"), "initPaymentData",
                new JSONObject().put("complete_url", "https://shop.example/done").put("source", 5).put("payInfo", payInfo).toString(),
                ShopPaymentActivity.class);
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("小保养", "268.00", "王小明", "微信支付")));
        AppFlow.tapAfterPause(screen.findViewById(R.id.btn_pay_wx));
        // No WeChat app is present, so the pay attempt ends in 支付失败 and the screen stays open.
        AppFlow.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(268.0, o.due(), 0.001);
        // The stub stored the WeChat pay order under this order's id, with status "0" and the
        // amount 268 as a Double, which matches the bill's cast.
        assertTrue(server.state.pays.values().stream().anyMatch(p -> o.id.equals(p.get("order_id")) && "0".equals(p.get("status"))
                && Double.valueOf(268).equals(p.get("amount"))));
    }

    @Test
    public void billOf268Yuan80IsPaidInFull() throws Exception {
        State.Order o = TestOrders.order(server, server.state.user("13800000173"), 501);
        o.kind = "carcare";
        // A total with jiao checks that the yuan-to-fen conversion keeps its last digit: 268.80
        // has to become 26880 fen.
        o.fee = 268.8;
        HomeActivity home = CarLifeViewTest.openCarLife(server, "13800000173");
        String payInfo = "{\"code\":0,\"order_id\":\"" + o.id + "\",\"customer\":{\"customerName\":\"王小明\"},\"data\":{\"cast\":\"268.80\","
                + "\"customer\":{\"business_short_name\":\"车享养护\",\"logo\":\"\"},\"settle_fee\":[{\"key\":\"小保养\",\"value\":\"268.80\"}]}}";
        ShopPaymentActivity screen = (ShopPaymentActivity) CarLifeViewTest.callOnPage(home, CarLifeViewTest.swipeTo(home, "保养"), "initPaymentData",
                new JSONObject().put("complete_url", "https://shop.example/done").put("source", 5).put("payInfo", payInfo).toString(),
                ShopPaymentActivity.class);
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("小保养", "268.80", "微信支付")));
        assertEquals(26880, screen.getPayAmount(), 0.001);   // the fen handed to the pay order
    }

    @Test
    public void unreadableBillShowsTheError() throws Exception {
        HomeActivity home = CarLifeViewTest.openCarLife(server, "13800000174");
        String payInfo = "{\"code\":1,\"order_id\":\"501\",\"customer\":{\"customerName\":\"王小明\"}}";   // the shop has no bill to hand over
        Activity screen = CarLifeViewTest.callOnPage(home, CarLifeViewTest.swipeTo(home, "保养"), "initPaymentData",
                new JSONObject().put("complete_url", "https://shop.example/done").put("source", 5).put("payInfo", payInfo).toString(),
                ShopPaymentActivity.class);
        // The search runs over the joined text list, so the error may sit inside a longer message.
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).toString().contains("获取账单信息失败"));
    }
}
