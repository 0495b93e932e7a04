package cn.obbetor.android.client.module.shouqi.ui.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;
import stubserver.StubServer;

/** Shouqi ride: cancelling from the order screen through the reason screen, and the fee detail of a finished ride. */
@RunWith(RobolectricTestRunner.class)
public class SQRideCancelAndFeeTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private State.Order ride(int code, int polls) {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800138017"), code);
        o.kind = "sq";
        o.orderNumber = "SQ" + o.id;
        o.channel = "1";
        o.polls = polls;
        return o;
    }

    @Test
    public void cancelWithReasonCancelsTheServersRide() {
        State.Order o = ride(301, 2);
        Intent intent = new Intent(RuntimeEnvironment.application, SQOrderActivity.class)
                .putExtra("SQ_KEY_ORDER_NO", o.orderNumber).putExtra("SQ_KEY_PARTNER_ORDER_NO", o.bookingId)
                .putExtra("SQ_KEY_START_LAT", o.startLat).putExtra("SQ_KEY_START_LNG", o.startLng).putExtra("SQ_KEY_STRAT_ADDRESS", o.startAddress)
                .putExtra("SQ_KEY_END_LAT", o.endLat).putExtra("SQ_KEY_END_LNG", o.endLng).putExtra("SQ_KEY_END_ADDRESS", o.endAddress);
        Activity screen = Robolectric.buildActivity(SQOrderActivity.class, intent).setup().get();
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).contains(o.driver.name));

        assertTrue(AppFlow.tap(screen.findViewById(R.id.tv_cancel_order)));
        Activity reasons = AppFlow.next(screen);
        assertTrue(reasons instanceof SQCancelReasonActivity);
        ((EditText) reasons.findViewById(R.id.edt_suggestion)).setText("行程有变");
        assertTrue(reasons.findViewById(R.id.btn_cancel_order).performClick());
        AppFlow.await(() -> o.code == 403);
        assertEquals("行程有变", o.cancelReason);
        AppFlow.await(reasons::isFinishing);
    }

    @Test
    public void feeDetailShowsTheServersFeeItems() {
        State.Order o = ride(501, 12);
        o.fee = 42.5;
        o.paid = 42.5;
        Intent intent = new Intent(RuntimeEnvironment.application, SQOrderFeeDetailActivity.class).putExtra("SQ_KEY_ORDER_NO", o.orderNumber);
        Activity screen = Robolectric.buildActivity(SQOrderFeeDetailActivity.class, intent).setup().get();
        AppFlow.await(() -> AppFlow.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("42.50", "舒适型")));
        View list = screen.findViewById(R.id.lv_fee_detail);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        assertEquals(Arrays.asList("起步价", "13.00元", "里程费", "29.50元"), AppFlow.texts(list));
    }
}
