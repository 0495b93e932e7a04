package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import stubserver.State;
import stubserver.StubServer;

/** 日常 (one key) from the home panel: pickers, estimate, back to the kind tabs and on again, payment, coupon choice, submit, the current order opens. */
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

            OrderPanel.tap(panel.view(R.id.btn_submit));
            AppFlow.await(() -> server.state.orders.size() == 1);
            State.Order o = server.state.orders.values().iterator().next();
            assertEquals("13800138000", o.phone);
            assertEquals("国贸商城", o.startAddress);
            assertEquals("三里屯太古里", o.endAddress);
            assertEquals(OrdersActivity.class.getName(), AppFlow.started().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
