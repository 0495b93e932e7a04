/*
 * Logs a user in on the home screen, taps the side menu's price item and follows the chain of
 * started screens: a base web screen that routes on and finishes, then the price web screen. It
 * checks that the price address names the city and its id, that the city shows on screen, and that
 * the stub server really serves that page.
 */
package cn.obbetor.android.client.module.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

/** The side menu's 价格说明 (obbetor://9) opens the price page of the current city, served by the server; the page that routed there closes behind it. */
@RunWith(RobolectricTestRunner.class)
public class PriceWebViewActivityTest extends ServerTest {
    @Test
    public void menuPriceItemOpensTheCitysPricePage() throws Exception {
        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, "13800000431");
        OrderFlow.tapMenu(home, "价格说明");
        Activity route = OrderFlow.next(home);
        // Compared with == rather than instanceof, so only the base screen class itself passes,
        // not a subclass of it.
        assertTrue(route.getClass() == EDJBaseWebViewActivity.class);
        Activity screen = OrderFlow.next(route);
        assertTrue(screen instanceof PriceWebViewActivity);
        assertTrue(route.isFinishing());   // no empty web screen is left behind
        WebView view = screen.findViewById(R.id.web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        String page = "http://" + server.host() + "/app/price.html?city=北京市&cityId=1";
        assertTrue(url, url != null && url.startsWith(page));
        assertTrue(AppFlow.texts(screen.getWindow().getDecorView()).contains("北京市"));
        // The query is cut at the first '?' and the bare page is fetched over HTTP from the stub
        // server; its body must mention its own path, proving the address points at a page the
        // server has.
        try (InputStream in = new URL(url.substring(0, url.indexOf('?'))).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/app/price.html"));
        }
    }
}
