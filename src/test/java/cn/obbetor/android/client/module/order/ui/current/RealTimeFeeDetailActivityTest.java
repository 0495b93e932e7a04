/*
 * Fetches an order's fee through the app's own OrderApi2 call against the test server. It copies
 * the income and collection fee into an OrderTraceInfo and opens RealTimeFeeDetailActivity with
 * that as the order_trace_info extra. After the screen settles, the test checks the total and the
 * mileage and tip lines. It then pauses and resumes the screen and posts an OrderFeeItemList,
 * whose iterator counts its calls, on the EventBus.
 */
package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.data.core.model.OrderFeeItem;
import cn.obbetor.android.client.data.event.beans.OrderFeeItemList;
import cn.obbetor.android.client.model.beans.OrderFee;
import cn.obbetor.android.client.model.beans.OrderFeeDetail;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import com.android.volley.VolleyError;
import stubserver.State;

/**
 * The live fee breakdown of a running order. Nothing in the app starts this screen or fills its trace's fee,
 * so the test hands it the server's c.order.fee answer (fetched by the app's own call) as its extra.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeFeeDetailActivityTest extends ServerTest {
    @Test
    public void showsTheServersFeeItems() {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000181"), 303);
        // With a fee of 77 and a tip of 10, the total expected on screen is 77 plus 10, which is
        // 87.00.
        o.fee = 77;
        o.tip = 10;
        // A one-slot array lets the anonymous listener hand back the response, because a local
        // captured by it must be effectively final.
        OrderFeeDetail[] detail = new OrderFeeDetail[1];
        OrderApi2.fetchOrderFeeRequest(o.id, new ResponseListener<OrderFeeDetail>() {
            @Override
            public void onSuccess(RequestHandle handle, OrderFeeDetail response) {
                detail[0] = response;
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                throw new AssertionError(error);
            }
        });
        // Blocks until onSuccess has stored the answer; reading detail[0] before that would throw
        // a NullPointerException.
        AppFlow.await(() -> detail[0] != null);
        OrderTraceInfo trace = new OrderTraceInfo();
        trace.orderFee = new OrderFee();
        trace.orderFee.total = detail[0].income;
        trace.orderFee.collectionFee = detail[0].collection_fee;

        ActivityController<RealTimeFeeDetailActivity> page = Robolectric.buildActivity(RealTimeFeeDetailActivity.class,
                new Intent().putExtra("order_trace_info", trace)).setup();
        RealTimeFeeDetailActivity screen = page.get();
        AppFlow.settle(300);
        List<String> shown = AppFlow.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("87.00"));
        assertTrue(shown.toString(), shown.contains("里程费") && shown.contains("38.00"));
        assertTrue(shown.toString(), shown.contains("小费") && shown.contains("10.00"));

        page.pause().resume();   // a fee list posted after a second resume is read once, by one callback
        int[] reads = {0};
        OrderFeeItemList fees = new OrderFeeItemList();
        // Every handler that walks the list calls iterator once, so the count equals the number of
        // reads. A second listener left by the extra resume would make the count 2.
        fees.items = new ArrayList<OrderFeeItem>(Collections.singletonList(new OrderFeeItem())) {
            @Override
            public Iterator<OrderFeeItem> iterator() {
                reads[0]++;
                return super.iterator();
            }
        };
        EventBus.post(fees);
        AppFlow.settle(300);
        assertEquals(1, reads[0]);
    }
}
