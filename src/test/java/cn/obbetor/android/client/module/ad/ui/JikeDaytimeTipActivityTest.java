package cn.obbetor.android.client.module.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.HomeAdManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import stubserver.StubServer;

/** When the home's ad request fails over cached ads, the gift offers the jk carousel; with no jk ad served the overlay closes at once. */
@RunWith(RobolectricTestRunner.class)
public class JikeDaytimeTipActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void failedAdRequestOffersJikeCarouselWhichClosesWithoutAnAd() {
        server.state.welcomeAds = new ArrayList<>(Collections.singletonList("http://" + server.host() + "/img/home-ad.png"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppFlow.settle(1000);
        View gift = home.findViewById(R.id.btn_right);
        TestOrders.login(server, "13800000075"); // the home loads its ads when the user logs in; no pictures, no gift
        AppFlow.await(() -> HomeAdManager.getInstance().getCache() != null);
        AppFlow.settle(500);
        assertEquals(View.GONE, gift.getVisibility());

        // the next load, at logout, fails (server gone): the cached ads make the gift offer the jk carousel
        server.stop();
        server = null;
        UserSession.logout();
        AppFlow.await(() -> gift.getVisibility() == View.VISIBLE);
        assertEquals(2, home.adType);

        AppFlow.settle(600);
        assertTrue(gift.performClick());
        Activity tip = AppFlow.next(home);
        assertTrue(tip instanceof JikeDaytimeTipActivity);
        assertTrue(tip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
    }
}
