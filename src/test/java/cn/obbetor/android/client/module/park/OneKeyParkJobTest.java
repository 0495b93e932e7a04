/*
 * Walks one-key park end to end: logs in, switches the home to its park tab, chooses a service
 * point, submits, and cancels the order with a reason. The park view's submit button carries the
 * state between steps: its text is 选择代泊网点 before a point is chosen and 一键泊车 after. Most started
 * activities are launched from their intents. Each wait polls the stub server's order or the
 * current window's texts.
 */
package cn.obbetor.android.client.module.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import cn.obbetor.android.client.module.park.ui.activity.ParkCancelOrderActivity;
import cn.obbetor.android.client.module.park.ui.activity.ParkOrderActivity;
import cn.obbetor.android.client.module.park.ui.activity.ParkSelectPointActivity;
import stubserver.State;

/**
 * One-key park from the home's park tab: a service point chosen in ParkSelectPointActivity whose service area holds
 * the user's position turns the panel to one-key park; the order is made on the park service, ParkOrderActivity
 * shows it, and it is cancelled with a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyParkJobTest extends ServerTest {
    @Test
    public void oneKeyParkFromTheParkTab() throws Exception {
        Activity home = OrderFlow.login(OrderFlow.home(), server, "13800138032");
        AppFlow.tapAfterPause((View) AppFlow.find(home.findViewById(R.id.view_tab), "停车").getParent());   // the tab holding the word
        AppFlow.settle(1500);
        AppFlow.drawFrame(home);
        // The park view is taken from the pager after the tab switch and a drawn frame, and it is
        // kept for the rest of the test.
        View park = ((HomeViewPager) home.findViewById(R.id.vp_home_pager)).getParkView();

        TextView submit = park.findViewById(R.id.tv_submit_order);
        assertEquals("选择代泊网点", submit.getText().toString());   // no point chosen yet: the button picks one
        AppFlow.tapAfterPause(submit);
        Activity picker = AppFlow.launch(AppFlow.started());
        assertTrue(picker instanceof ParkSelectPointActivity);
        ListView points = picker.findViewById(R.id.lv_addresses);
        // The list is waited on until 代泊服务点1 shows, before its row is read.
        AppFlow.await(() -> AppFlow.find(points, "代泊服务点1") != null);
        View row = (View) AppFlow.find(points, "代泊服务点1").getParent();
        AppFlow.tapAfterPause(row);
        // performItemClick hands the row and its list position to the list's item listener, with
        // item id 0.
        points.performItemClick(row, points.getPositionForView(row), 0);
        assertTrue(picker.isFinishing());
        AppFlow.settle(500);

        // contentEquals compares against the CharSequence that getText returns.
        AppFlow.await(() -> "一键泊车".contentEquals(submit.getText()));
        AppFlow.tapAfterPause(submit);
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order order = server.state.orders.values().iterator().next();
        assertEquals("park", order.kind);
        assertEquals("13800138032", order.phone);

        // The order screen is launched from the last started intent, after the submit.
        Activity screen = AppFlow.launch(AppFlow.started());
        assertTrue(screen instanceof ParkOrderActivity);
        AppFlow.await(() -> order.driver != null && AppFlow.texts(screen.getWindow().getDecorView()).contains("代泊司机: " + order.driver.name)
                && AppFlow.find(screen.getWindow().getDecorView(), "取消订单") != null);   // the driver and the order's state come in two answers
        AppFlow.tap(AppFlow.find(screen.getWindow().getDecorView(), "取消订单"));
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing()
                && AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "确认取消") != null);
        AppFlow.tap(AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), "确认取消"));
        Activity cancel = AppFlow.next(screen);
        assertTrue(cancel instanceof ParkCancelOrderActivity);
        ListView reasons = cancel.findViewById(R.id.reason_listview);
        // At least two rows are needed because row 1, the second reason, is chosen.
        AppFlow.await(() -> reasons.getChildCount() > 1);
        AppFlow.tap(reasons.getChildAt(1));
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        AppFlow.tap(cancel.findViewById(R.id.cancel_sure));
        // The test ends once the server's order code reads 403.
        AppFlow.await(() -> order.code == 403);
    }

}
