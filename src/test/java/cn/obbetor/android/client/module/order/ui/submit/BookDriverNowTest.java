package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import stubserver.State;
import stubserver.StubServer;

/** 日常 (one key) from the home panel: pickers, estimate, back to the kind tabs and on again, payment, coupon choice, submit; the current order opens and follows the ride to its end, the driver's place on the map stays inside the window; then the home's banner leads to the payment. */
@RunWith(RobolectricTestRunner.class)
public class BookDriverNowTest {
    @Test
    public void oneKeyOrderFromThePanel() throws Exception {
        StubServer server = AppFlow.startServer();
        try {
            OrderPanel panel = OrderPanel.open(server, "13800138000");
            panel.tap("日常");
            panel.pick(false, "三里屯");
            panel.await("预估");
            panel.tap("返回");                                                   // back from the sure-submit step
            assertNotNull(AppFlow.texts(panel.root()).toString(), AppFlow.find(panel.root(), "女司机"));   // the kind tabs again
            assertNull(AppFlow.find(panel.root(), "返回"));
            panel.pick(true, "国贸");
            panel.pick(false, "三里屯");
            panel.await("预估39元");
            assertTrue(panel.texts(), panel.texts().contains("长途代驾券"));   // the estimate takes the user's best coupon
            assertTrue(panel.texts(), panel.texts().contains("司机要求"));     // and offers the driver requirements

            OrderPanel.tap(panel.view(R.id.payment));
            OrderPanel.choose("自己支付");
            assertTrue(panel.texts(), panel.texts().contains("自己支付"));
            panel.chooseCoupon(0);
            panel.await("新人代驾券");

            server.state.pollsPerStep = 0;   // no driver takes it until the stand-in's driver side moves it on below
            OrderPanel.tap(panel.view(R.id.btn_submit));
            AppFlow.await(() -> server.state.orders.size() == 1);
            State.Order o = server.state.orders.values().iterator().next();
            assertEquals("13800138000", o.phone);
            assertEquals("国贸商城", o.startAddress);
            assertEquals("三里屯太古里", o.endAddress);
            Intent started = AppFlow.started();
            assertEquals(OrdersActivity.class.getName(), started.getComponent().getClassName());

            // the order follows the stand-in: calling with its running time, then accepted (no failure) on to its end
            Activity screen = AppFlow.launch(started);
            View root = screen.getWindow().getDecorView();
            OrderFlow.waitFor(() -> AppFlow.texts(root).contains("正在为您联络司机..."));
            assertTrue(AppFlow.texts(root).toString(), AppFlow.texts(root).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
            int[] codes = {301, 302, 303, 501};
            String[] titles = {"司机已接单", "司机已就位", "代驾中", "已完成"};
            for (int i = 0; i < codes.length; i++) {
                o.code = codes[i];   // as the stand-in's driver side moves it on
                String title = titles[i];
                OrderFlow.waitFor(() -> AppFlow.texts(root).contains(title));
                assertTrue(AppFlow.texts(root).toString(), AppFlow.texts(root).contains(o.driver.name));
                assertFalse("a dialog covers the order", AppFlow.dialog() != null && AppFlow.dialog().isShowing());
                MapView map = screen.findViewById(R.id.map_view);
                for (InfoWindow w : map.getMap().getAllInfoWindows()) {   // the driver's window, at the driver's place on the map
                    int[] at = new int[2];
                    w.getView().getLocationInWindow(at);
                    assertTrue(AppFlow.texts(w.getView()) + " at " + at[0] + "," + at[1],
                            at[0] >= 0 && at[0] < root.getWidth() && at[1] >= 0 && at[1] < root.getHeight());
                }
            }

            // back at home the finished, unpaid order's banner leads to its payment
            screen.onBackPressed();
            View home = panel.home.getWindow().getDecorView();
            OrderFlow.waitFor(() -> AppFlow.texts(home).contains("您有待支付的订单"));
            assertTrue(AppFlow.texts(home).toString(), AppFlow.texts(home).contains("去支付"));
            AppFlow.settle(1200);   // the banner ignores a tap right after another
            OrderPanel.drain();
            OrderFlow.tapLabelled(home, "您有待支付的订单");
            Activity detail = AppFlow.launch(AppFlow.started());
            assertTrue(detail.getClass().getName(), detail instanceof OrderHistoryDetailActivityNew);
            OrderFlow.waitFor(() -> AppFlow.texts(detail.getWindow().getDecorView()).contains("去支付"));
        } finally {
            server.stop();
        }
    }
}
