package cn.obbetor.android.client.module.shouqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderFeeDetailActivity;
import cn.obbetor.android.client.module.shouqi.ui.history.SQHistoryOrderDetailActivity;
import stubserver.State;

/**
 * A car ride prepaid at ordering, once the driver ends it, shows its paid fee and 评价司机, no 联系司机, and opens no cashier to pay
 * again; it is rated there, and 历史订单 lists it and opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SQPrepaidRideEndTest extends ServerTest {
    @Test
    public void prepaidRideEndsPaid() {
        State.User u = TestOrders.login(server, "13800138032");
        Activity home = OrderFlow.home();   // the app in front: the ride's poller runs
        AppFlow.tapAfterPause((View) AppFlow.find(home.findViewById(R.id.view_tab), "车生活").getParent());
        AppFlow.settle(1500);
        AppFlow.drawFrame(home);
        View sq = (View) ((HomeViewPager) home.findViewById(R.id.vp_home_pager)).getCarLifeView().getOrderView().getSubmitView();
        View groups = sq.findViewById(R.id.cargroup_select_view);
        SQCarRideJobTest.pickDestination(home, sq, "北京南站");
        AppFlow.await(() -> AppFlow.texts(groups).toString().matches(".*经济型.*\\d+\\.\\d\\d.*"));
        String price = AppFlow.texts(groups).toString().replaceAll(".*?(\\d+\\.\\d\\d).*", "$1");
        Activity order = SQCarRideJobTest.prepayAndFollow(server, sq, price);
        State.Order o = server.state.orders.values().iterator().next();

        o.code = 501;   // the driver ends the ride
        OrderFlow.waitFor(() -> AppFlow.texts(order.getWindow().getDecorView()).containsAll(Arrays.asList("评价司机", price)));
        assertFalse(AppFlow.texts(order.getWindow().getDecorView()).contains("联系司机"));   // the paid ride offers no call nor cancel
        AppFlow.settle(1000);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().endsWith("EDJPaymentActivity"));
        }
        assertEquals(100 - Double.parseDouble(price), u.balance, 0.001);

        // 评价司机: 提交 with no star is refused; four stars and a text are kept on the ride
        View root = order.getWindow().getDecorView();
        AppFlow.tapAfterPause(AppFlow.find(root, "评价司机"));
        Dialog rating = AppFlow.dialog();
        View sheet = rating.getWindow().getDecorView();
        AppFlow.tapAfterPause(sheet.findViewById(R.id.btn_sumit_comment));
        assertEquals("请先评价", ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isShowing());
        AppFlow.tap(sheet.findViewById(R.id.level4));
        ((EditText) sheet.findViewById(R.id.edt_suggestion)).setText("车很干净");
        AppFlow.tapAfterPause(sheet.findViewById(R.id.btn_sumit_comment));
        assertFalse(sheet.findViewById(R.id.btn_sumit_comment).isEnabled());   // no second tap while the rating is on its way
        AppFlow.await(() -> !rating.isShowing());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppFlow.texts(root).contains("评价司机"));
        assertEquals(4, o.commentLevel);
        assertEquals("车很干净", o.comment);

        // 历史订单 lists the ride; its row opens 行程详情 with the fee and the driver in the window, the fee opens 费用明细
        order.onBackPressed();   // back to the home, where the back key clears the destination: its title bar (the menu) shows again
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFlow.settle(800);
        Activity detail = OrderFlow.openPastOrder(home, o.endAddress);
        assertTrue(detail instanceof SQHistoryOrderDetailActivity);
        OrderFlow.waitFor(() -> AppFlow.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(price, o.driver.name)));
        AppFlow.settle(300);
        assertTrue(detail.findViewById(R.id.tv_driver_name).getGlobalVisibleRect(new Rect()));
        AppFlow.tapAfterPause(detail.findViewById(R.id.tv_price));
        assertTrue(AppFlow.launch(AppFlow.started()) instanceof SQOrderFeeDetailActivity);
    }
}
