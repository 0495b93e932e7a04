/*
 * Tests LongDistanceActivity on its own, with a user logged in on the ServerTest server. pick
 * answers each address picker with an AddressInfo2, so the screen gets a start in one city and a
 * destination in another without running the pickers. After a time is confirmed, the server's
 * estimate appears and its detail page can be opened. The test then breaks the API host so that a
 * fresh estimate fails. It checks that a submit is refused while no estimate holds, restores the
 * host, and submits once the fee is back.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import cn.obbetor.android.client.module.share.EstimateCostWebViewActivity;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import stubserver.State;

/** Long distance: start in one city, destination in another, a time, the server's estimate shown, submit: the order exists on the server. */
@RunWith(RobolectricTestRunner.class)
public class LongDistanceActivityTest extends ServerTest {
    /** Taps the row, checks the picker it opens, and answers it with an address as that picker returns one. */
    static void pick(Activity screen, int row, Class<?> picker, String city, String cityId, String name, double lat, double lng) {
        screen.findViewById(row).performClick();
        // The click must come right before this call, which takes the latest request for a result
        // and checks which picker it targets.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        AddressInfo2 a = AddressInfo2.of(lat, lng);
        a.name = name;
        // name doubles as address, and the city fields let the destination row show city and name,
        // for example 天津-天津站.
        a.address = name;
        a.cityName = city;
        a.cityId = cityId;
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("selected_address", a));
    }

    @Test
    public void estimatedLongDistanceOrderIsCreated() {
        State.User u = TestOrders.login(server, "13800000631");
        LongDistanceActivity screen = Robolectric.buildActivity(LongDistanceActivity.class).setup().get();
        pick(screen, R.id.view_address_container, EditAddressWithCityActivity.class, "北京", "1", "北京南站", 39.8652, 116.3786);
        pick(screen, R.id.dest_address_container, CityChoiceActivity.class, "天津", "2", "天津站", 39.1362, 117.2105);
        assertEquals("天津-天津站", ((TextView) screen.findViewById(R.id.tv_destination)).getText().toString());

        // The time dialog's confirm is clicked without changes, so its preset time is used, and
        // that triggers the estimate.
        screen.findViewById(R.id.appointment_time_layout).performClick();
        ((TimeSelectorDialog) AppFlow.dialog()).confirmView.performClick();
        TextView estimate = screen.findViewById(R.id.tv_appointment_estimate);
        AppFlow.await(() -> estimate.getText().toString().endsWith("元"));
        // The fee shows once the text ends in 元; with 元 stripped the rest must parse as an
        // integer, for example "120元" gives 120, which must exceed 39.
        int shownFee = Integer.parseInt(estimate.getText().toString().replace("元", ""));
        assertTrue(shownFee > 39);
        View estimateRow = screen.findViewById(R.id.view_estimate_container);   // the estimate's detail is offered and opens
        assertTrue(estimateRow.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_estimate_arrow).getVisibility());
        estimateRow.performClick();
        assertEquals(EstimateCostWebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // apiHost is static, so it has to be set back before the submit, or that request and every
        // later one would fail too.
        UrlConfig.apiHost = "127.0.0.1:1";   // the new estimate fails on the network: said, and the old fee is not submitted
        // Answering the destination again with the same address still starts a new estimate, and
        // that estimate is the one made to fail.
        pick(screen, R.id.dest_address_container, CityChoiceActivity.class, "天津", "2", "天津站", 39.1362, 117.2105);
        AppFlow.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        UrlConfig.apiHost = server.host();
        // The host is restored but no estimate has come back yet, so the submit is refused with a
        // toast instead of sending the earlier fee.
        screen.findViewById(R.id.btn_call_order).performClick();
        assertEquals("正在预估费用中，请稍后重试", ShadowToast.getTextOfLatestToast());
        AppFlow.await(() -> estimate.getText().toString().endsWith("元"));

        screen.findViewById(R.id.btn_call_order).performClick();
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order o = server.state.orders.values().iterator().next();
        assertEquals(u.phone, o.phone);
        assertEquals("北京南站", o.startAddress);
        assertEquals("天津站", o.endAddress);
        // endLng is a double and is compared within a tolerance of 1e-6.
        assertEquals(117.2105, o.endLng, 1e-6);
        Intent[] next = new Intent[1];
        AppFlow.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && OrdersActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // Unlike the order for another person, this screen's order_number carries the order's
        // bookingId.
        assertEquals(o.bookingId, next[0].getStringExtra("order_number"));
    }
}
