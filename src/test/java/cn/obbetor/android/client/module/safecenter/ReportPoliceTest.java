/*
 * Follows one police report from the current order screen to the server. The order screen is
 * opened on an order number, and its safety button leads to the report screen. The call button
 * there asks for the report service. Robolectric only records started services, so the test
 * creates and starts that service itself with the recorded intent. The server's list of received
 * reports and the app's pending report list are then checked.
 */
package cn.obbetor.android.client.module.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.component.service.EDJReportPoliceService;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import stubserver.State;

/** The police report on a running order: the current order's safety button, the report screen, and the service that sends the report to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportPoliceTest extends ServerTest {
    @Test
    public void policeButtonSendsTheReport() {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000312"), 301);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("order_number", o.orderNumber)).setup().get();
        View safe = orders.findViewById(R.id.id_scev_safe);
        AppFlow.await(() -> safe.getVisibility() == View.VISIBLE);
        AppFlow.tap(safe);

        Activity report = AppFlow.next(orders);
        report.findViewById(R.id.ui_police_call).performClick();
        Intent service = shadowOf(report).getNextStartedService();
        assertEquals(EDJReportPoliceService.class.getName(), service.getComponent().getClassName());
        // create then startCommand runs the service's normal start path with the intent the report
        // screen produced.
        Robolectric.buildService(EDJReportPoliceService.class, service).create().startCommand(0, 1);

        AppFlow.await(() -> server.state.policeReports.size() == 1);
        // The body must hold the order's id as a quoted JSON string under order_id; the full body
        // is the failure message.
        assertTrue(server.state.policeReports.get(0), server.state.policeReports.get(0).contains("\"order_id\":\"" + o.id + "\""));
        // Once the server has the report, the app's pending report list in AppState must be empty
        // as well.
        AppFlow.await(() -> AppState.reportPoliceDataList.isEmpty());
    }
}
