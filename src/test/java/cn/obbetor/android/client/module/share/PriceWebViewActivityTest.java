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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.router.PageRoute;

/** The price table route (obbetor://9, the menu's price item) opens the price page of the current city, served by the server. */
@RunWith(RobolectricTestRunner.class)
public class PriceWebViewActivityTest extends ServerTest {
    @Test
    public void opensTheCitysPricePageFromTheServer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddressInfo2 here = AddressInfo2.of(31.2304, 121.4737);
        here.name = here.address = "人民广场";
        here.cityName = "上海";
        here.cityId = "2";
        LocationManager2.getInstance();
        AppGlobals.priceApi.setAddress(here, true, 0, false);
        AppFlow.await(() -> LocationManager2.getInstance().getPreferredAddress() != null);

        AppGlobals.orderApi.openPage(host, PageRoute.PriceTable.getCode());
        Activity screen = AppFlow.next(host);
        assertTrue(screen instanceof PriceWebViewActivity);
        WebView view = screen.findViewById(R.id.web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        String page = "http://" + server.host() + "/app/price.html?city=上海&cityId=2";
        assertTrue(url, url != null && url.startsWith(page));
        assertTrue(AppFlow.texts(screen.getWindow().getDecorView()).contains("上海"));
        try (InputStream in = new URL(url.substring(0, url.indexOf('?'))).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/app/price.html"));
        }
    }
}
