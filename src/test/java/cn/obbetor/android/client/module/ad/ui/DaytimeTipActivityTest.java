package cn.obbetor.android.client.module.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import stubserver.StubServer;

/** The home's gift button opens the server's ad pictures (c.welcome) over the home screen; a tap on one opens its page. */
@RunWith(RobolectricTestRunner.class)
public class DaytimeTipActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void giftShowsServerPicturesAndATapOpensItsPage() {
        server.state.welcome = new ArrayList<>(Arrays.asList(pic("spring"), pic("summer")));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppFlow.settle(1000);
        TestOrders.login(server, "13800000074"); // the home loads its ads when the user logs in
        View gift = home.findViewById(R.id.btn_right);
        AppFlow.await(() -> gift.getVisibility() == View.VISIBLE);
        assertEquals(1, home.adType);

        assertTrue(gift.performClick());
        Activity tip = AppFlow.next(home);
        assertTrue(tip instanceof DaytimeTipActivity);
        List<View> pictures = new ArrayList<>();
        AppFlow.await(() -> collect(tip.getWindow().getDecorView(), pictures).size() == 2);
        assertEquals(server.state.welcome.get(0).get("img"), pictures.get(0).getTag());
        assertEquals(server.state.welcome.get(1).get("img"), pictures.get(1).getTag());

        AppFlow.settle(600); // a tap a moment after the gift's (quicker taps are ignored)
        assertTrue(pictures.get(1).performClick());
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EDJBaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(EDJBaseWebViewActivity.EXTRA_URL).startsWith((String) server.state.welcome.get(1).get("href")));
        assertTrue(tip.isFinishing());
    }

    private static List<View> collect(View v, List<View> out) {
        if (v.getId() == R.id.iv_daytime_pic && !out.contains(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private Map<String, Object> pic(String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("img", "http://" + server.host() + "/img/welcome-" + name + ".png");
        m.put("href", "http://" + server.host() + "/activity/" + name + ".html");
        m.put("event_type", "");
        m.put("tag", name);
        return m;
    }
}
