/*
 * Reaches a driver's details through the shared helper, sets the user's server balance to -20 and
 * calls the driver; the refusal dialog's 去充值 opens the account screen. There the test checks the
 * shown balance, the four pay methods, and that the recharge controls fit the window. It then
 * tries a zero amount, an unpaid Alipay recharge of 200 and a paid one, and waits for the
 * refreshed balance. Finally it opens the 代驾券 tab and binds a coupon, with no order ever placed.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.account.MyAccountActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;

/**
 * Ordering a chosen driver with the balance below zero: refused (code 3), 去充值 opens the account on 充值, which
 * recharges 200 yuan by Alipay (unpaid, then paid), and whose 代驾券 tab binds a coupon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DriverDetailsBalanceTest extends ServerTest {
    @Test
    public void wantOfBalanceLeadsToTheAccountWhereARechargeIsPaidAndACouponIsBound() throws Exception {
        DriverDetailsActivity details = DriverDetailsActivityTest.details(server, "13800000652", new String[2]);
        State.User u = server.state.user("13800000652");
        u.balance = -20;
        DriverDetailsActivityTest.call(details);
        AppFlow.await(() -> AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "去充值") != null);
        AppFlow.tapAfterPause(AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "去充值"));
        Activity account = AppFlow.launch(AppFlow.nextOf(details, MyAccountActivity.class));
        TextView balance = account.findViewById(R.id.tv_balance);
        EditText amount = account.findViewById(R.id.edit_custom_money);
        ListView methods = account.findViewById(R.id.lv_pay_btn);
        TextView go = account.findViewById(R.id.recharge_go);
        // Waiting for "-20.00" shows that the screen read the balance set above, formatted with
        // two decimals.
        AppFlow.await(() -> "-20.00".contentEquals(balance.getText()));
        assertEquals(Arrays.asList("微信支付", "支付宝支付", "银联支付", "PP钱包支付"), AppFlow.texts(methods));
        int height = account.getWindow().getDecorView().getHeight();
        for (View v : new View[]{balance, amount, methods, go}) {   // all in the window at once
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Each view must be shown, have a width, start at or below the window top and end
            // within its height. For example, y 1700 with height 150 fails in a window 1800 high.
            assertTrue(v + " off the window", v.isShown() && v.getWidth() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= height);
        }
        amount.requestFocus();   // the user's tap into the box
        // Before any amount is typed, the recharge button stays disabled even with focus in the
        // box.
        assertFalse(go.isEnabled());
        amount.setText("0");
        int pays = server.state.pays.size();
        AppFlow.tapAfterPause(go);
        // The zero amount is refused with the recharge_valid_hint toast; the pays count taken just
        // before confirms no payment was created for it.
        assertEquals(account.getString(R.string.recharge_valid_hint), ShadowToast.getTextOfLatestToast());
        amount.setText("200");
        OrderFlow.tapRow(methods, "支付宝支付");
        try {
            AppFlow.tapAfterPause(go);   // Alipay's stand-in answers unpaid
            // The await passes once any payment record on the server carries all three fields: fee
            // 200, scene 3 and channel 1.
            AppFlow.await(() -> server.state.pays.values().stream().anyMatch(p -> "200".equals(p.get("recharge_fee"))
                    && "3".equals(p.get("scene")) && "1".equals(p.get("channel"))));
            AppFlow.await(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
            // Setting the paid answer makes the next Alipay round succeed; the finally block
            // restores UNPAID so later tests start unpaid.
            AliPay.answer = "resultStatus={9000};memo={};result={}";
            AppFlow.tapAfterPause(go);
            AppFlow.await(() -> "充值成功，请您稍后查看余额变化".equals(ShadowToast.getTextOfLatestToast()));
            // Starting from -20, a credit of 200 gives 180.00.
            AppFlow.await(() -> "180.00".contentEquals(balance.getText()));   // the refreshed balance, 200 credited
            assertEquals(pays + 2, server.state.pays.size());   // one a tap on 200, none for the 0
        } finally {
            AliPay.answer = AliPay.UNPAID;
        }
        OrderFlow.tapLabelled(account.findViewById(R.id.ll_item_container), "代驾券");
        TextView right = account.findViewById(R.id.btnRight);
        AppFlow.await(() -> "绑定优惠券".contentEquals(right.getText()));
        AppFlow.tapAfterPause(right);
        Activity bind = AppFlow.next(account);
        ((CanClearEditText) bind.findViewById(R.id.edt_coupons)).setText("WELCOME10");
        AppFlow.tapAfterPause(bind.findViewById(R.id.btn_bind_coupon));
        // The bind shows on the server as the user's coupon list gaining an entry with that
        // serial.
        AppFlow.await(() -> u.coupons.stream().anyMatch(c -> "WELCOME10".equals(c.sn)));
        assertEquals(0, server.state.orders.size());
    }
}
