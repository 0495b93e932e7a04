package cn.obbetor.android.client.module.order.ui.cancel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;
import stubserver.StubServer;

/** Cancelling an order: no reason and no text is refused; with a reason the server cancels the order. */
@RunWith(RobolectricTestRunner.class)
public class CancelOrderActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cancelsWithAReasonAndRefusesWithout() {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000181"), 301);
        Intent intent = new Intent().putExtra("bookingId", o.bookingId).putExtra("orderId", o.id)
                .putExtra("status", 301).putExtra("bookingType", o.bookingType).putExtra("role", 0);
        CancelOrderActivity screen = Robolectric.buildActivity(CancelOrderActivity.class, intent).setup().get();
        AppFlow.tap(screen.findViewById(R.id.cancel_sure));
        assertEquals("请选择或填写原因", ShadowToast.getTextOfLatestToast());
        assertEquals(301, o.code);

        AppFlow.settle(1200);   // the screen ignores a second tap within its fast-click guard
        ((EditText) screen.findViewById(R.id.edt_suggestion)).setText("计划有变");
        AppFlow.tap(screen.findViewById(R.id.cancel_sure));
        AppFlow.await(() -> o.code == 403);
        assertEquals("计划有变", o.cancelReason);
    }
}
