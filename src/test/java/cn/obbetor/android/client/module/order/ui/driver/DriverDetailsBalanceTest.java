package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.account.MyAccountActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;

/** Ordering a chosen driver with the balance below zero: refused (code 3), 去充值 opens the account, whose 代驾券 tab binds a coupon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DriverDetailsBalanceTest extends ServerTest {
    @Test
    public void wantOfBalanceLeadsToTheAccountWhereACouponIsBound() throws Exception {
        DriverDetailsActivity details = DriverDetailsActivityTest.details(server, "13800000652", new String[2]);
        State.User u = server.state.user("13800000652");
        u.balance = -20;
        DriverDetailsActivityTest.call(details);
        AppFlow.await(() -> AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "去充值") != null);
        AppFlow.tapAfterPause(AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "去充值"));
        Activity account = AppFlow.launch(AppFlow.nextOf(details, MyAccountActivity.class));
        OrderFlow.tapLabelled(account.findViewById(R.id.ll_item_container), "代驾券");
        TextView right = account.findViewById(R.id.btnRight);
        AppFlow.await(() -> "绑定优惠券".contentEquals(right.getText()));
        AppFlow.tapAfterPause(right);
        Activity bind = AppFlow.next(account);
        ((CanClearEditText) bind.findViewById(R.id.edt_coupons)).setText("WELCOME10");
        AppFlow.tapAfterPause(bind.findViewById(R.id.btn_bind_coupon));
        AppFlow.await(() -> u.coupons.stream().anyMatch(c -> "WELCOME10".equals(c.sn)));
        assertEquals(0, server.state.orders.size());
    }
}
