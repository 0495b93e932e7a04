/*
 * Drives AppointmentActivity against the stub server. Both addresses are picked through the pick
 * helper, then the remarks entry is opened and a time is chosen. The test then waits for an
 * estimate and makes the next one fail by pointing the static UrlConfig.apiHost at an unreachable
 * host. It checks that submitting is refused until a fresh estimate arrives, then submits and
 * checks both the order on the server and the OrdersActivity intent. apiHost is restored right
 * after the failure. A second test opens commute mode, for which the server sent no config, and
 * expects an error toast and the screen closing.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import stubserver.State;

/** Appointment: places picked, a time chosen in the selector, estimated and submitted: the appointment order exists on the server. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest extends ServerTest {
    /**
     * Both tests log in with this same phone.
     */
    private static final String PHONE = "13800000621";
    /** Taps the address row and answers the address picker it opens, as the picker returns a choice. */
    static void pick(Activity screen, int row, String name, double lat, double lng) {
        AppFlow.settle(600);   // past the screen's fast-click guard
        screen.findViewById(row).performClick();
        // The start is only recorded; the picker is never built, and its answer is made up below.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EditAddressWithCityActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The address always carries the fixed city name "北京" and id "1"; only the name and
        // coordinates vary.
        AddressInfo2 a = AddressInfo2.of(lat, lng);
        a.name = name;
        a.cityName = "北京";
        a.cityId = "1";
        // Returned under "selected_address", as the screen reads it in onActivityResult.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("selected_address", a));
    }

    @Test
    public void chosenTimeIsBookedOnTheServer() {
        State.User u = TestOrders.login(server, PHONE);
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent().putExtra("showType", AppointmentActivity.ShowType.APPOINTMENT)).setup().get();
        pick(screen, R.id.view_address_container, "国贸", 39.9087, 116.4605);
        pick(screen, R.id.dest_address_container, "西单", 39.9069, 116.3742);
        screen.findViewById(R.id.do_remarks).performClick();   // 备注 opens, though the server sent no appointment config
        // This only checks that the remarks screen was asked for; it is never built.
        assertEquals(AppointmentRemarksActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        screen.findViewById(R.id.appointment_time_layout).performClick();
        // The time field opens a TimeSelectorDialog, which the test then confirms.
        TimeSelectorDialog picker = (TimeSelectorDialog) AppFlow.dialog();
        AppFlow.settle(300);
        // Confirms whatever time the selector shows first.
        picker.confirmView.performClick();
        TextView shownTime = screen.findViewById(R.id.appointment_time);
        assertTrue(shownTime.getText().length() > 0);
        TextView estimate = screen.findViewById(R.id.tv_appointment_estimate);
        // The estimate text ends in "元" once an estimate has arrived.
        AppFlow.await(() -> estimate.getText().toString().endsWith("元"));
        assertTrue(screen.findViewById(R.id.view_estimate_container).isEnabled());   // the estimate's detail is offered
        UrlConfig.apiHost = "127.0.0.1:1";   // the new estimate fails on the network: said, and the old fee is not submitted
        // Picking the same destination again starts a new estimate, and it goes to the unreachable
        // host.
        pick(screen, R.id.dest_address_container, "西单", 39.9069, 116.3742);
        AppFlow.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // Restored right after the failure toast, so later requests reach the stub server.
        UrlConfig.apiHost = server.host();
        AppFlow.settle(600);
        screen.findViewById(R.id.btn_call_order).performClick();
        // The tap is refused while no valid estimate is held, so the old fee never reaches the
        // server.
        assertEquals("正在预估费用中，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The real submit waits until the estimate reads in "元" again.
        AppFlow.await(() -> estimate.getText().toString().endsWith("元"));

        AppFlow.settle(600);
        screen.findViewById(R.id.btn_call_order).performClick();
        // The order map was empty before this, so the first value is the only order.
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order o = server.state.orders.values().iterator().next();
        assertEquals(u.phone, o.phone);
        assertEquals("01005", o.bookingType);
        assertEquals("国贸", o.startAddress);
        assertEquals("西单", o.endAddress);
        // A positive time shows that the time from the selector reached the server.
        assertTrue(o.bookingTime > 0);
        // A one-element array lets the lambda keep the intent it found; each poll takes the next
        // recorded start, so intents for other activities are skipped until OrdersActivity's
        // appears.
        Intent[] next = new Intent[1];
        AppFlow.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && OrdersActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // The orders screen is opened with the server's booking id as "order_number".
        assertEquals(o.bookingId, next[0].getStringExtra("order_number"));
    }

    /** Commute, while the server sent no commute config: the screen says its data is missing and closes. */
    @Test
    public void commuteWithoutItsConfigSaysSoAndCloses() {
        TestOrders.login(server, PHONE);
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent().putExtra("showType", AppointmentActivity.ShowType.COMMUTE)).setup().get();
        // Checked right after setup, so both the toast and the finish come from creating the
        // screen.
        assertEquals("数据出错，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
