package cn.obbetor.android.client.module.safecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.component.service.EDJReportPoliceService;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import stubserver.State;

/** Two police reports made one after the other on a running order: each reaches the server once; more than a batch of them all go out from one start. In its own class, as the app's static state would carry over into the other test. */
@RunWith(RobolectricTestRunner.class)
public class ReportPoliceQueueTest extends ServerTest {
    @Test
    public void reportMadeWhileTheFirstIsSentGoesOutOnce() throws Exception {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000313"), 301);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("order_number", o.orderNumber)).setup().get();
        View safe = orders.findViewById(R.id.id_scev_safe);
        AppFlow.await(() -> safe.getVisibility() == View.VISIBLE);
        AppFlow.tap(safe);

        Activity report = AppFlow.next(orders);
        View call = report.findViewById(R.id.ui_police_call);
        call.performClick();
        ServiceController<EDJReportPoliceService> service =
                Robolectric.buildService(EDJReportPoliceService.class, shadowOf(report).getNextStartedService()).create().startCommand(0, 1);
        call.performClick();   // again, before the first report's answer is back
        service.withIntent(shadowOf(report).getNextStartedService()).startCommand(0, 2);

        AppFlow.await(() -> AppState.reportPoliceDataList.isEmpty() && server.state.policeReports.size() >= 2);
        int sent = 0;
        for (String r : server.state.policeReports) {
            sent += new JSONArray(r).length();
        }
        assertEquals(server.state.policeReports.toString(), 2, sent);

        for (int i = 0; i < 21; i++) {   // more than one batch of twenty, queued before the service starts
            call.performClick();
        }
        service.withIntent(shadowOf(report).getNextStartedService()).startCommand(0, 3);
        AppFlow.await(() -> AppState.reportPoliceDataList.isEmpty());   // the rest goes out after the first batch
    }
}
