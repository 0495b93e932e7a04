/*
 * Opens OrderPaymentActivity with an Order built from the stub server's order, marked as at
 * Destination and needing payment, then walks the coupon flow. The pay button first shows the
 * server's fee of 66, and the chooser picks the user's only coupon, worth 20. The button then
 * drops to 46, and paying from the balance finishes the screen. The order is left with nothing
 * due, the balance is debited and the coupon's status is set to 2.
 */
package cn.obbetor.android.client.module.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import stubserver.State;

/** A finished order that still needs paying, opened as RealTimeFeeDetailActivity opens it: a coupon is chosen, and the server's fee less it is paid from the balance. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentActivityTest extends ServerTest {
    @Test
    public void balancePaysTheServersFee() {
        State.User u = TestOrders.login(server, "13800000171");
        State.Order o = TestOrders.order(server, u, 501);
        // The server-side fee the screen has to show: 66.00 on the pay button before any coupon.
        o.fee = 66;
        State.Coupon coupon = new State.Coupon();
        coupon.id = server.state.nextId();
        coupon.sn = "SN" + coupon.id;
        coupon.name = "代驾立减券";
        coupon.money = 20;
        // Expires one day (86400 s) after now, counted in Unix seconds, so the coupon is still
        // valid during the test.
        coupon.endTime = System.currentTimeMillis() / 1000 + 86400;
        u.coupons.add(coupon);
        Order order = new Order();
        order.orderId = o.id;
        order.bookingId = o.bookingId;
        order.bookingType = o.bookingType;
        order.source = o.source;
        order.driverId = o.driver.id;
        order.driverName = o.driver.name;
        order.driverPhone = o.driver.phone;
        // Destination status together with needPay = 1 marks the order as arrived and still owing,
        // the case in which this screen is opened.
        order.status = OrderState.Destination.getCode();
        order.needPay = 1;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrderPaymentActivity.startWithInfo(order, true);
        OrderPaymentActivity screen = (OrderPaymentActivity) AppFlow.next(host);
        Button pay = screen.findViewById(R.id.btn_pay);
        AppFlow.await(() -> "账户余额支付66.00元".contentEquals(pay.getText()));

        assertTrue(AppFlow.texts(screen.getWindow().getDecorView()).contains("请选择优惠券"));
        AppFlow.tap(screen.findViewById(R.id.view_coupon_container));
        Activity choice = AppFlow.next(screen);
        ListView list = choice.findViewById(R.id.lv_coupon_choice);
        AppFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A row built by the adapter stands in for a laid-out child, so the click does not depend
        // on the list having been drawn.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppFlow.tap(choice.findViewById(R.id.tv_sure));
        // 66 − 20 = 46: the chosen coupon's money comes off the server's fee.
        AppFlow.await(() -> "账户余额支付46.00元".contentEquals(pay.getText()));
        assertEquals("抵扣20.00元", ((TextView) screen.findViewById(R.id.tv_coupon)).getText().toString());

        AppFlow.tap(pay);
        AppFlow.await(screen::isFinishing);
        assertEquals(0.0, o.due(), 0.001);
        // Only the 46 left after the coupon leaves the balance, which ends at 54, and the used
        // coupon's status becomes 2.
        assertEquals(54.0, u.balance, 0.001);
        assertEquals(2, coupon.status);
    }
}
