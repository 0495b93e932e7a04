package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.share.RightsWebViewActivity;
import stubserver.State;
import stubserver.StubServer;

/**
 * 女司机 from the home panel: the real-name check first (its 实名认证 opens the verification page); once the user is
 * verified the panel takes the order.
 */
@RunWith(RobolectricTestRunner.class)
public class FemaleDriverOrderTest {
    @Test
    public void realNameCheckThenFemaleDriverOrder() throws Exception {
        StubServer server = AppFlow.startServer();
        try {
            OrderPanel panel = OrderPanel.open(server, "13800138005");
            panel.tap("女司机");
            assertTrue(panel.view(R.id.view_placeholder).isShown());
            assertTrue(!panel.view(R.id.view_root_submit).isShown());
            OrderPanel.tap(panel.view(R.id.btn_placeholder));
            Intent page = AppFlow.started();
            assertEquals(RightsWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getExtras().toString(), page.getExtras().toString().contains("rn-auth"));

            // The verification page (an H5 page, not run here) verifies the user with the server; back at home the
            // menu button reloads the profile, and the panel follows it.
            State.User u = server.state.user("13800138005");
            u.verifyStatus = 1;
            u.sex = 2;
            u.name = "林小红";
            u.idCard = "11010119900307123X";
            OrderPanel.tap(panel.view(R.id.fl_btn_left));
            AppFlow.await(() -> panel.view(R.id.view_root_submit).isShown());
            assertEquals(View.GONE, panel.view(R.id.view_placeholder).getVisibility());

            panel.pick(true, "三里屯");
            panel.pick(false, "国贸");
            panel.await("预估");
            OrderPanel.tap(panel.view(R.id.payment));
            OrderPanel.choose("个人支付");
            panel.chooseCoupon(0);
            panel.await("新人代驾券");
            OrderPanel.tap(panel.view(R.id.btn_submit));
            AppFlow.await(() -> server.state.orders.size() == 1);
            State.Order o = server.state.orders.values().iterator().next();
            assertEquals("170", o.source);
            assertEquals("三里屯太古里", o.startAddress);
            assertEquals(OrdersActivity.class.getName(), AppFlow.started().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
