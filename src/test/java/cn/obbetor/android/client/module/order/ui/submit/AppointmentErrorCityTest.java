package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;

/** Appointment entry in a city the server's "appointment" config doesn't serve: the refusal screen opens instead of the booking. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentErrorCityTest extends ServerTest {
    @Test
    public void cityWithoutServiceShowsTheRefusal() {
        TestOrders.login(server, "13800000182");
        Map<String, Object> refused = new HashMap<>();
        refused.put("city_status", 0);
        refused.put("level_limit", 0);
        server.state.appointment = refused;

        Activity more = Robolectric.buildActivity(EnterMoreActivity.class).setup().get();
        Intent[] next = new Intent[1];
        AppFlow.await(() -> (next[0] = shadowOf(more).getNextStartedActivity()) != null);
        assertEquals(AppointmentErrorCityActivity.class.getName(), next[0].getComponent().getClassName());
        Activity refusal = AppFlow.launch(next[0]);
        assertTrue(AppFlow.texts(refusal.getWindow().getDecorView()).contains("预约代驾"));
    }
}
