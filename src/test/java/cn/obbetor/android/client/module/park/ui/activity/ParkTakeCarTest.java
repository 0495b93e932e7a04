package cn.obbetor.android.client.module.park.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alipay.android.app.sdk.AliPay;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.park.ui.view.PaymentDialog;
import stubserver.State;

/**
 * Take the car back: a park order opens from the side menu's order history; once parked, the bottom's 打电话 dials
 * the driver and 服务规则 shows the rules, and once the driver's report ends the service 查看车辆 opens the car's screen;
 * the bottom panel's "我要取车" asks for
 * the car (createTaken), and the park fee is paid before the take-back goes on: an unpaid answer of Alipay leaves it
 * owed, a paid one (set by the test) pays it in the stand-in; then the screen shows the take code, the wait at the
 * meeting point counted from the order's time, and the finished service opens its history detail once, with its fee in the window.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkTakeCarTest extends ServerTest {
    @Test
    public void parkedCarIsTakenBack() {
        State.User u = server.state.user("13800138006");
        State.Order o = new State.Order();
        o.kind = o.bookingType = "park";
        o.id = server.state.nextId();
        o.orderNumber = "K" + o.id + "4321";
        o.bookingId = "S" + o.id;
        o.phone = u.phone;
        o.startLat = 39.9087;
        o.startLng = 116.4605;
        o.endLat = 39.9117;
        o.endLng = 116.4585;
        o.startAddress = "国贸";
        o.endAddress = "代泊服务点1";
        o.fee = 30;
        o.code = 103;
        o.driver = server.state.driver("BJ2468");
        server.state.orders.put(o.id, o);
        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, u.phone);
        OrderFlow.tapMenu(home, "历史订单");
        Activity history = AppFlow.launch(AppFlow.nextOf(home, OrderHistoryActivity.class));
        ListView current = history.findViewById(R.id.order_current_listview);   // the running orders head the history
        OrderFlow.waitFor(() -> current.getChildCount() > 0 && current.isShown());
        AppFlow.tapAfterPause(current.getChildAt(0));
        current.performItemClick(current.getChildAt(0), 0, 0);
        Activity screen = AppFlow.launch(AppFlow.nextOf(history, ParkOrderActivity.class));
        View root = screen.getWindow().getDecorView();
        // parked (150): the bottom's 打电话 dials the driver, 服务规则 shows the point's rules
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("泊车完成") && AppFlow.find(root, "打电话") != null);
        assertTrue(AppFlow.click(root, "打电话"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:" + o.driver.phone, dial.getAction() + " " + dial.getData());
        assertTrue(AppFlow.click(root, "服务规则"));
        View rules = AppFlow.dialog().getWindow().getDecorView();
        assertTrue(AppFlow.texts(rules).contains("驻点名称: 代泊服务点1"));
        assertTrue(AppFlow.click(rules, "我知道了"));
        // the service ended (160) with the driver's report: 查看车辆 opens the car's screen
        OrderFlow.waitFor(() -> AppFlow.find(root, "查看车辆") != null);
        assertTrue(AppFlow.click(root, "查看车辆"));
        Activity car = AppFlow.launch(AppFlow.nextOf(screen, ParkCarInfoActivity.class));
        assertTrue(AppFlow.texts(car.getWindow().getDecorView()).contains("车牌号: 京A12345"));
        AppFlow.await(() -> AppFlow.texts(root).contains("泊车完成") && AppFlow.find(root, "我要取车") != null);
        assertTrue(AppFlow.click(root, "我要取车"));
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing()
                && AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "确定取车") != null);
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "确定取车"));
        AppFlow.await(() -> "take".equals(o.bookingType));
        // the park fee, before the car comes back: Alipay's stand-in answers unpaid, then (set by the test) paid
        AppFlow.await(() -> AppFlow.dialog() instanceof PaymentDialog && AppFlow.dialog().isShowing());
        View pay = AppFlow.dialog().getWindow().getDecorView();
        assertTrue(AppFlow.click(pay, "支付宝支付"));
        AppFlow.tapAfterPause(AppFlow.find(pay, "确认支付30.00元"));
        AppFlow.await(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        int polls = o.polls;
        OrderFlow.waitFor(() -> o.polls > polls);   // the take-back waits for its fee
        assertEquals(0, o.paid, 0.001);
        assertEquals(200, o.code);
        AliPay.answer = "resultStatus={9000};memo={};result={}";
        AppFlow.tapAfterPause(AppFlow.find(pay, "确认支付30.00元"));
        AppFlow.await(() -> "您的订单支付成功".equals(ShadowToast.getTextOfLatestToast()));
        OrderFlow.waitFor(() -> o.paid == 30 && o.code >= 230);
        // the take-back order reaches the screen through the order polling (every 5 s): its take code from the park service
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("取车码: 4321"));
        // the driver at the meeting point: the wait counts from the order's time, in minutes and seconds
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("等候时间"));
        TextView wait = screen.findViewById(R.id.tv_overtime_value);
        assertTrue(wait.getText().toString(), wait.getText().toString().matches("\\d\\d:\\d\\d"));
        OrderFlow.waitFor(() -> o.code == 290 && screen.isFinishing());
        AppFlow.settle(6000);   // one more poll of the order
        int details = 0;
        Intent detail = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (ParkHistoryDetailActivity.class.getName().equals(i.getComponent().getClassName())) {
                details++;
                detail = i;
            }
        }
        assertEquals(1, details);
        // the detail shows the fee in the window, below the map
        TextView fee = AppFlow.launch(detail).findViewById(R.id.tv_fee_value);
        AppFlow.await(() -> "30.0".contentEquals(fee.getText()) && fee.isShown() && fee.getGlobalVisibleRect(new Rect()));
    }
}
