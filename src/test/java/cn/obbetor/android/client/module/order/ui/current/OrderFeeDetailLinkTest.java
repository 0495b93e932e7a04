/*
 * Opens the order screen for a finished server order and checks that the panel shows the fee. It
 * taps 查看详情 and reads the URL that the web page loaded. It then downloads that URL from the test
 * server and checks the fee lines in its HTML.
 */
package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** A finished order's panel shows its fee; 查看详情 opens the order's fee page, which lists the fee lines. */
@RunWith(RobolectricTestRunner.class)
public class OrderFeeDetailLinkTest extends ServerTest {
    @Test
    public void detailLinkOpensTheFeeLines() throws Exception {
        State.Order o = TestOrders.order(server, server.state.user("13800000141"), 304);
        Activity orders = OrderFlow.next(OrderFlow.login(OrderFlow.home(), server, "13800000141"));
        View root = orders.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("查看详情"));
        // contains on the list needs one text equal to "58" exactly, which is the sum of the two
        // fee lines checked below: 39.00 plus 19.00.
        assertTrue(AppFlow.texts(root).toString(), AppFlow.texts(root).contains("58"));
        AppFlow.click(root, "查看详情");
        Activity page = OrderFlow.next(orders);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("order/fee-detail.html?order_id=" + o.id));
        // Robolectric's WebView records the URL without rendering it, so the page is fetched
        // directly; try-with-resources closes the stream even when the assertion fails.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("起步价 39.00") && html.contains("里程费 19.00"));
        }
    }
}
