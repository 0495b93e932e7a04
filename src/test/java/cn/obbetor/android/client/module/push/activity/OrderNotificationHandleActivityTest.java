/*
 * Two tests on order pushes. Each builds a JSON payload from one order's fields, delivers it
 * through the push SDK entry point, and follows the notification's content intent into
 * OrderNotificationHandleActivity and then OrdersActivity. The first checks that the forwarded
 * intent carries the order number and that the screen shows the driver. The second then puts the
 * app in the background by stopping the order screen and marking the process cached in the shadow
 * ActivityManager. It checks that a later arrival push still posts a notification. Every intent is
 * read from what the step before started, so the steps must run in order.
 */
package cn.obbetor.android.client.module.push.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.push.ui.OrderNotificationHandleActivity;
import stubserver.State;

/** A "driver accepted" push: the notification's tap goes through the order trampoline to the current orders, which show the driver. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the app left in the background keeps polling its order: that case runs last
public class OrderNotificationHandleActivityTest extends ServerTest {
    @Test
    public void driverAcceptedPushOpensTheOrder() {
        // The payload below is built from this order's driver, id, number and booking id, so the
        // notification and the screen refer to an order the server knows.
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000311"), 301);
        Context app = RuntimeEnvironment.getApplication();

        com.igexin.sdk.PushManager.deliver(app, "{\"type\":\"3\",\"content\":\"" + o.driver.name + "已接单\",\"orderId\":\"" + o.id
                + "\",\"orderNumber\":\"" + o.orderNumber + "\",\"bookingId\":\"" + o.bookingId + "\",\"driverId\":\"" + o.driver.id + "\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be listed; if a second one were posted, this condition
        // would never hold.
        AppFlow.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OrderNotificationHandleActivity.class.getName(), tapped.getComponent().getClassName());
        Activity trampoline = AppFlow.launch(tapped);
        // nextOf returns the intent the trampoline started for OrdersActivity; the order number
        // must ride in it as the order_number extra, the same key ReportPoliceTest uses to open
        // that screen directly.
        Intent opened = AppFlow.nextOf(trampoline, OrdersActivity.class);
        assertEquals(o.orderNumber, opened.getStringExtra("order_number"));

        Activity screen = AppFlow.launch(opened);
        // The order view is drawn from a task queued 10 ms after the detail arrives: the clock moves while waiting.
        AppFlow.await(() -> idled(10) && AppFlow.texts(screen.getWindow().getDecorView()).toString().contains(o.driver.name));
        // By the time the order screen shows the driver, the trampoline must already be finishing.
        assertTrue(trampoline.isFinishing());
    }

    /**
     * Sorted by name, this test comes after driverAcceptedPushOpensTheOrder ('o' follows 'd'), so
     * under NAME_ASCENDING it runs second.
     */
    @Test
    public void orderPushNotifiesAfterTheUserLeftTheOrderScreen() {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000312"), 302);
        o.pollsPerStep = 0;   // the driver waits at the start while the user leaves the app
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        com.igexin.sdk.PushManager.deliver(app, "{\"type\":\"3\",\"content\":\"" + o.driver.name + "已接单\",\"orderId\":\"" + o.id
                + "\",\"orderNumber\":\"" + o.orderNumber + "\",\"bookingId\":\"" + o.bookingId + "\",\"driverId\":\"" + o.driver.id + "\"}");
        AppFlow.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // This is the same notification-to-trampoline step as in the first test, folded into one
        // expression.
        Activity trampoline = AppFlow.launch(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
        // The controller is kept, rather than only the activity, so the screen can be paused and
        // stopped later.
        ActivityController<OrdersActivity> orders = Robolectric.buildActivity(OrdersActivity.class, AppFlow.nextOf(trampoline, OrdersActivity.class)).setup();
        // idled(10) runs before each text check, moving the main looper clock 10 ms so the delayed
        // draw task can run.
        AppFlow.await(() -> idled(10) && AppFlow.texts(orders.get().getWindow().getDecorView()).toString().contains(o.driver.name));

        // The home key: as on a phone, the app's own task is still listed, but its process is no longer in front.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, OrdersActivity.class);
        // The shadow ActivityManager reports whatever is set here: one task whose top activity is
        // OrdersActivity.
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED marks this process as not in the foreground, while the task above is
        // still listed.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // pause then stop is the order an activity leaving the screen goes through.
        orders.pause().stop();

        // Type 6 is delivered while the order screen is stopped and the process is cached; the
        // test passes only if a notification is still posted in that state.
        com.igexin.sdk.PushManager.deliver(app, "{\"type\":\"6\",\"content\":\"" + o.driver.name + "已到达\",\"orderId\":\"" + o.id
                + "\",\"orderNumber\":\"" + o.orderNumber + "\",\"bookingId\":\"" + o.bookingId + "\",\"driverId\":\"" + o.driver.id + "\"}");
        // anyMatch is used because the earlier type 3 notification may still be listed; the match
        // is on EXTRA_TEXT equal to the pushed content.
        AppFlow.await(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> (o.driver.name + "已到达").equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    /**
     * Always returns true, so it can lead an && chain purely for its side effect: the main looper
     * advances by millis and runs each task due within that span.
     */
    private static boolean idled(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }
}
