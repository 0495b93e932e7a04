/*
 * Drives a finished order from its history detail screen to the price detail web page and checks
 * both directions of the bridge: the page's request for its data is answered with this order, and
 * its route link opens the order's trace screen. The stub server holds the order, whose start
 * address is set by the test so it can be spotted both in the detail screen and in the bridge
 * answer. The page load is simulated by calling the WebViewClient's start and finish callbacks by
 * hand before any bridge message is sent.
 */
package cn.obbetor.android.client.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import stubserver.State;

/** A past order's fee row opens the server's price detail page as a history page; the page asks for its data and gets the order's detail. */
@RunWith(RobolectricTestRunner.class)
public class PriceDetailWebViewActivityTest extends ServerTest {
    @Test
    public void feeRowOpensDetailPageWithTheOrder() throws Exception {
        State.User u = TestOrders.login(server, "13800000423");
        // Code 501 is the code another test here sets when the driver ends a ride, so this order
        // is a past one.
        State.Order o = TestOrders.order(server, u, 501);
        // Set on the server's order before the detail screen fetches it; every later wait keys on
        // this text.
        o.startAddress = "西单大悦城";
        HistoryOrderDetailActivity detail = Robolectric.buildActivity(HistoryOrderDetailActivity.class,
                new Intent().putExtra("order_id", o.id)).setup().get();
        // The address showing in the window proves the detail has loaded from the server, so the
        // fee row can be tapped.
        AppFlow.await(() -> AppFlow.texts(detail.getWindow().getDecorView()).toString().contains("西单大悦城"));

        AppFlow.tap(detail.findViewById(R.id.rl_detail_arrow));
        // AppFlow.next gives the screen the detail screen started, which must be the price detail
        // page.
        Activity screen = AppFlow.next(detail);
        assertTrue(screen instanceof PriceDetailWebViewActivity);
        WebView view = screen.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        String page = "http://" + server.host() + "/app/estimated-price-detail.html?";
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(page));
        // The history route must pass this fee type in the query; the test checks the value as
        // given and does not read meaning into it.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("h5_fee_type=3"));
        // Robolectric loads no page, so the client's callbacks are called as a real load would
        // call them.
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);   // the page loads
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());

        // The page asks for its parameters as its script does: callHandler('getParamsFromOrigin', 'history', cb).
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) web.getJavascriptInterface("_WebViewJavascriptBridge");
        // The message is the JSON the page's script sends; its callbackId comes back in the app's
        // answer as responseId.
        bridge._handleMessageFromJs("{\"handlerName\":\"getParamsFromOrigin\",\"data\":\"history\",\"callbackId\":\"js_3\"}");
        // Waits until the app has evaluated script naming js_3, which is its answer to this very
        // call.
        AppFlow.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("js_3"));
        JSONObject answer = answer(web);
        // responseData is itself a JSON string, so it is parsed a second time to reach code, key
        // and param.
        JSONObject data = new JSONObject(answer.getString("responseData"));
        assertEquals("200", data.getString("code"));
        assertEquals("history", data.getString("key"));
        // The order's address inside param shows the data came from this order, not just any
        // order.
        assertTrue(data.toString(), data.getJSONObject("param").toString().contains("西单大悦城"));

        // The page's route link: callHandler('gotoDriverTrace', {order_id, need_fresh}) opens the order's trace screen.
        bridge._handleMessageFromJs("{\"handlerName\":\"gotoDriverTrace\",\"data\":{\"order_id\":\"" + o.id + "\",\"need_fresh\":true}}");
        Activity trace = AppFlow.next(screen);
        assertTrue(trace instanceof OrderTraceActivity);
        // The order_id from the message data must reach the trace screen's intent unchanged.
        assertEquals(o.id, trace.getIntent().getStringExtra("order_id"));
    }

    /**
     * Takes the last evaluated call, e.g. WebViewJavascriptBridge._handleMessageFromJava("{...}"),
     * cuts out the text between its first '(' and last ')', lets JSONTokener read that as a quoted
     * JSON string, which undoes its escaping, and parses the string as the message object.
     */
    private static JSONObject answer(ShadowWebView web) throws Exception {
        String js = web.getLastEvaluatedJavascript();
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }
}
