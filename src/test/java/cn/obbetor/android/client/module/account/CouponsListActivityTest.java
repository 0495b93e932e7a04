/*
 * Seeds three coupons for a user: one usable, one with status 2, and one whose end time has
 * passed. The test logs in on the home screen, opens the account entry of the side menu, and opens
 * the wallet's second row to reach the coupon list. That list must show only the usable coupon and
 * its amount. The link below it opens a CouponActivity that lists the other two and not the usable
 * one.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.module.coupon.ui.CouponActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import stubserver.State;

/** Coupons, from the side menu's wallet: the list shows the server's usable coupons (c.coupon.list) with their amounts; its link opens the used and expired ones. */
@RunWith(RobolectricTestRunner.class)
public class CouponsListActivityTest extends ServerTest {
    @Test
    public void listsUsableCouponsAndTheUsedAndExpiredOnes() {
        State.User u = server.state.user("13800000172");
        // End times are in seconds, so adding or subtracting 86400 puts a coupon one day into the
        // future or the past.
        long now = System.currentTimeMillis() / 1000;
        coupon(u, "代驾立减券", 1, now + 86400);
        coupon(u, "已用代驾券", 2, now + 86400);
        coupon(u, "过期代驾券", 1, now - 86400);

        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, u.phone);
        OrderFlow.tapMenu(home, "我的账户");
        Activity wallet = AppFlow.launch(AppFlow.started());
        ListView items = wallet.findViewById(R.id.listview);
        // More than one child means the wallet's second row exists and can be tapped.
        AppFlow.await(() -> items.getChildCount() > 1);
        AppFlow.tap(items.getChildAt(1));
        items.performItemClick(items.getChildAt(1), 1, 1);
        Activity coupons = AppFlow.launch(AppFlow.started());
        ListView list = coupons.findViewById(R.id.lv_coupon_list);
        AppFlow.await(() -> rowTexts(list).contains("代驾立减券"));
        // Every coupon is seeded with 15, which the row draws as ¥15; the message prints all row
        // texts if it is missing.
        assertTrue(rowTexts(list).toString(), rowTexts(list).contains("¥15"));
        assertFalse(rowTexts(list).contains("已用代驾券"));
        assertFalse(rowTexts(list).contains("过期代驾券"));

        // Time is let pass before the next tap, as the other tests do before a click.
        AppFlow.settle(600);
        AppFlow.tap(coupons.findViewById(R.id.tv_valid));
        Activity invalid = AppFlow.next(coupons);
        assertTrue(invalid instanceof CouponActivity);
        ListView old = invalid.findViewById(R.id.lv_coupon_list);
        AppFlow.await(() -> rowTexts(old).contains("已用代驾券") && rowTexts(old).contains("过期代驾券"));
        assertFalse(rowTexts(old).contains("代驾立减券"));
    }

    /**
     * Each coupon gets a fresh id, a serial built from it and the same amount; only the status and
     * the end time decide which list it should appear in.
     */
    private void coupon(State.User u, String name, int status, long endTime) {
        State.Coupon c = new State.Coupon();
        c.id = server.state.nextId();
        c.sn = "SN" + c.id;
        c.name = name;
        c.money = 15;
        c.status = status;
        c.endTime = endTime;
        u.coupons.add(c);
    }

    /** The texts of the list's rows, as its adapter draws them. */
    private static List<String> rowTexts(ListView list) {
        // Each row is built through the adapter with no recycled view, so rows that are off screen
        // count too; with no adapter yet the list of texts stays empty.
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppFlow.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
