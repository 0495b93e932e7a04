package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.payment.MultiPaymentActivity;
import stubserver.State;

/** Ordering a chosen driver while the polled order list holds a finished, unpaid order: the app sends the user to pay first. */
@RunWith(RobolectricTestRunner.class)
public class DriverDetailsUnpaidOrderTest extends ServerTest {
    @Test
    public void unpaidOrderOpensPaymentInsteadOfOrdering() throws Exception {
        DriverDetailsActivity screen = openWithAnUnpaidOrder("13800000653");
        Button order = screen.findViewById(R.id.image_available);
        order.performClick();

        Activity next = AppFlow.next(screen);
        assertTrue(next instanceof MultiPaymentActivity);
        assertEquals(1, server.state.orders.size());
    }

    /** Logged out on the driver's details: 呼叫司机 asks for the login first; once logged in, the unpaid order still sends the user to pay. */
    @Test
    public void loginFromTheCallButtonStillOpensPaymentForAnUnpaidOrder() throws Exception {
        DriverDetailsActivity screen = openWithAnUnpaidOrder("13800000654");
        Button order = screen.findViewById(R.id.image_available);
        String token = UserSession.getToken();
        UserSession.saveToken("");                                   // logged out
        order.performClick();

        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        UserSession.saveToken(token);                                // the login screen logged the user in
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());

        Activity next = AppFlow.next(screen);
        assertTrue(next instanceof MultiPaymentActivity);
        assertEquals(1, server.state.orders.size());
    }

    /** The user holds a finished, unpaid order that the order polling has found; the details of its driver are open. */
    private DriverDetailsActivity openWithAnUnpaidOrder(String phone) throws Exception {
        State.User u = TestOrders.login(server, phone);
        State.Order unpaid = TestOrders.order(server, u, 501);
        AppGlobals.priceApi.request(0);
        AppFlow.await(() -> AppGlobals.priceApi.getLocationAddress() != null);
        EDJApp.getInstance().getLocationService().restartOrderPolling();
        AppFlow.await(() -> EDJApp.getInstance().getLocationService().getUnpaidOrder() != null);

        State.Driver d = unpaid.driver;
        DriverInfo info = new DriverInfo(new JSONObject().put("driver_id", d.id).put("name", d.name)
                .put("new_level", String.valueOf(d.level)).put("year", String.valueOf(d.year)).put("domicile", "北京")
                .put("state", "0").put("distance", d.distance + "米"));
        DriverDetailsActivity screen = Robolectric.buildActivity(DriverDetailsActivity.class,
                new Intent().putExtra("info", info)).setup().get();
        AppFlow.await(() -> screen.findViewById(R.id.image_available).isEnabled());
        return screen;
    }
}
