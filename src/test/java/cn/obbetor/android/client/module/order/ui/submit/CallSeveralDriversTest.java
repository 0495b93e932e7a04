package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;
import stubserver.StubServer;

/**
 * 叫多人 from the home panel: a contact from SelectContactActivity, 2 drivers; a submit before a payment type is chosen
 * is refused with the payment chooser; then two orders for the contact are made, and the order screen switches
 * between them by its tabs 订单1 and 订单2.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSeveralDriversTest {
    @Test
    public void twoDriversForAContact() throws Exception {
        StubServer server = AppFlow.startServer();
        try {
            OrderPanel panel = OrderPanel.open(server, "13800138001");
            panel.tap("叫多人");
            panel.pick(true, "国贸");
            panel.pick(false, "鸟巢");
            panel.await("预估");

            OrderPanel.tap(panel.view(R.id.select_contacts));
            Activity contacts = AppFlow.launch(AppFlow.started());
            ((CanClearEditText) contacts.findViewById(R.id.edt_phone)).setText("13987654321");
            AppFlow.settle(600);
            assertTrue(AppFlow.click(contacts.getWindow().getDecorView(), "确认"));
            assertTrue(contacts.isFinishing());
            AppFlow.settle(900);
            assertTrue(panel.texts(), panel.texts().contains("13987654321"));

            OrderPanel.tap(panel.view(R.id.select_driver_num));
            OrderPanel.choose("2");
            assertTrue(panel.texts(), panel.texts().contains("2名司机"));

            OrderPanel.tap(panel.view(R.id.btn_submit));          // no payment type yet: refused, the chooser asks
            assertTrue(AppFlow.texts(AppFlow.dialog().getWindow().getDecorView()).contains("请选择支付方式"));
            assertTrue(server.state.orders.isEmpty());
            OrderPanel.choose("自己支付");
            OrderPanel.tap(panel.view(R.id.btn_submit));
            AppFlow.await(() -> server.state.orders.size() == 2);
            for (State.Order o : server.state.orders.values()) {
                assertEquals("13987654321", o.contactPhone);
                assertEquals("国贸商城", o.startAddress);
            }
            Intent orders = AppFlow.started();
            assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());

            // both orders taken by their drivers, and kept there: the order screen shows 订单1 and 订单2, a tap on 订单2 shows the second
            List<State.Order> two = new ArrayList<>(server.state.orders.values());
            for (State.Order o : two) {
                o.code = 302;
                o.pollsPerStep = 0;
            }
            View root = AppFlow.launch(orders).getWindow().getDecorView();
            OrderFlow.waitFor(() -> AppFlow.texts(root).containsAll(Arrays.asList("订单1", "订单2", two.get(0).driver.name)));
            assertTrue(((View) AppFlow.find(root, "订单1").getParent().getParent()).getWidth() > 0);
            assertTrue(AppFlow.click(root, "订单2"));
            OrderFlow.waitFor(() -> AppFlow.texts(root).contains(two.get(1).driver.name));
            assertFalse(AppFlow.texts(root).contains(two.get(0).driver.name));
        } finally {
            server.stop();
        }
    }
}
