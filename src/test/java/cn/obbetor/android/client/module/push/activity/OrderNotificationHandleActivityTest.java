package cn.obbetor.android.client.module.push.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.push.ui.OrderNotificationHandleActivity;
import stubserver.State;

/** A "driver accepted" push: the notification's tap goes through the order trampoline to the current orders, which show the driver. */
@RunWith(RobolectricTestRunner.class)
public class OrderNotificationHandleActivityTest extends ServerTest {
    @Test
    public void driverAcceptedPushOpensTheOrder() {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000311"), 301);
        Context app = RuntimeEnvironment.getApplication();

        com.igexin.sdk.PushManager.deliver(app, "{\"type\":\"3\",\"content\":\"" + o.driver.name + "已接单\",\"orderId\":\"" + o.id
                + "\",\"orderNumber\":\"" + o.orderNumber + "\",\"bookingId\":\"" + o.bookingId + "\",\"driverId\":\"" + o.driver.id + "\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppFlow.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OrderNotificationHandleActivity.class.getName(), tapped.getComponent().getClassName());
        Activity trampoline = AppFlow.launch(tapped);
        Intent opened = AppFlow.nextOf(trampoline, OrdersActivity.class);
        assertEquals(o.orderNumber, opened.getStringExtra("order_number"));

        Activity screen = AppFlow.launch(opened);
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).toString().contains(o.driver.name));
        assertTrue(trampoline.isFinishing());
    }

}
