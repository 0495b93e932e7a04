/*
 * Seeds a logged-in user with an order, two usable coupons and one with status 2. The test opens
 * the choice screen with the extras for a multi-choice pick of up to two coupons. It checks that
 * only the two usable coupons are listed, then taps the first two rows and confirms. It expects
 * the coupon ids back in the result, in the order they were seeded. The coupon helper builds each
 * coupon, adds it to the user and returns its id for that comparison.
 */
package cn.obbetor.android.client.module.coupon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.order.response.OrderItem;
import stubserver.State;

/** Coupons for an order: the screen lists the server's usable coupons; the picked ones come back in the result. */
@RunWith(RobolectricTestRunner.class)
public class CouponChoiceActivityTest extends ServerTest {
    @Test
    public void picksCouponsForAnOrderAndReturnsThem() {
        State.User u = TestOrders.login(server, "13800000173");
        State.Order o = TestOrders.order(server, u, 501);
        // Keeps the ids the helper returns, to compare with the ids in the result at the end.
        String first = coupon(u, "代驾立减券", 1), second = coupon(u, "长途代驾券", 1);
        // Status 2 differs from the usable coupons' status 1, and this coupon must not be listed.
        coupon(u, "已用代驾券", 2);

        OrderItem order = new OrderItem();
        order.orderId = o.id;
        order.source = "0";
        order.channel = o.channel;
        // The intent as CouponChoiceActivity.startFromOrder makes it, for up to two coupons.
        Intent intent = new Intent().putExtra("isSingle", false).putExtra("mMaxChoice", 2).putExtra("orderDetailInfo", order);
        Activity choice = Robolectric.buildActivity(CouponChoiceActivity.class, intent).setup().get();
        ListView list = choice.findViewById(R.id.lv_coupon_choice);
        // The list fills from the server, so the test waits until at least two rows exist before
        // reading them.
        AppFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.addAll(AppFlow.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(names.contains("代驾立减券") && names.contains("长途代驾券"));
        assertFalse(names.contains("已用代驾券"));

        // Taps positions 0 and 1; the final check expects their ids to come back as first and then
        // second.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        AppFlow.tap(choice.findViewById(R.id.tv_sure));
        // The screen must already be finishing straight after the confirm tap, with no wait in
        // between.
        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        @SuppressWarnings("unchecked")
        List<CouponResponse> picked = (List<CouponResponse>) shadowOf(choice).getResultIntent()
                .getSerializableExtra(CouponChoiceActivity.EXTRA_RESULT_DATA);
        // List equality depends on order, so the picked coupons must come back in the order they
        // were listed.
        assertEquals(List.of(first, second), picked.stream().map(c -> c.couponId).collect(Collectors.toList()));
    }

    private String coupon(State.User u, String name, int status) {
        State.Coupon c = new State.Coupon();
        // The id comes from the server's counter, and the serial is built from it, so id 7 gives
        // "SN7".
        c.id = server.state.nextId();
        c.sn = "SN" + c.id;
        c.name = name;
        c.money = 20;
        c.status = status;
        // Expiry is given in seconds: the current time in seconds plus 86400, so a coupon made at
        // 1,000,000 s expires at 1,086,400 s, one day later.
        c.endTime = System.currentTimeMillis() / 1000 + 86400;
        u.coupons.add(c);
        return c.id;
    }
}
