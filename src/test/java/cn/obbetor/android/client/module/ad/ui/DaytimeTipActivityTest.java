package cn.obbetor.android.client.module.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

/** The home's 活动 button opens the server's ad pictures (c.welcome) over the home screen; 关闭 closes them, a tap on a picture opens its page. */
@RunWith(RobolectricTestRunner.class)
public class DaytimeTipActivityTest extends ServerTest {
    @Test
    public void giftShowsServerPicturesWhichCloseOrOpenTheirPage() {
        server.state.welcome = new ArrayList<>(Arrays.asList(pic("spring"), pic("summer")));
        HomeActivity home = OrderFlow.home();
        OrderFlow.login(home, server, "13800000074");   // the home loads its ads when the user logs in, and comes back in front
        View gift = home.findViewById(R.id.btn_right);
        OrderFlow.waitFor(() -> gift.getVisibility() == View.VISIBLE);
        assertEquals(1, home.adType);

        ActivityController<DaytimeTipActivity> tip = open(home, gift);
        AppFlow.tap(tip.get().findViewById(R.id.btn_close));
        for (int i = 0; i < 20 && !tip.get().isFinishing(); i++) {   // it closes once its closing animation has run
            tip.get().getWindow().getDecorView().invalidate();
            AppFlow.settle(100);
        }
        assertTrue(tip.get().isFinishing());
        tip.pause().stop().destroy();   // as the system ends a finished screen

        Activity again = open(home, gift).get();
        List<View> pictures = collect(again.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(server.state.welcome.get(1).get("img"), pictures.get(1).getTag());   // the pager's next page
        AppFlow.tap(pictures.get(0));
        Activity web = OrderFlow.next(again);
        assertTrue(web instanceof EDJBaseWebViewActivity);
        assertTrue(web.getIntent().getStringExtra(EDJBaseWebViewActivity.EXTRA_URL).startsWith((String) server.state.welcome.get(0).get("href")));
        assertTrue(again.isFinishing());
    }

    /** Taps the gift a moment after the last tap (quicker ones are ignored); the overlay shows both pictures. */
    private static ActivityController<DaytimeTipActivity> open(HomeActivity home, View gift) {
        AppFlow.settle(600);
        AppFlow.tap(gift);
        ActivityController<DaytimeTipActivity> tip = Robolectric.buildActivity(DaytimeTipActivity.class,
                AppFlow.nextOf(home, DaytimeTipActivity.class)).setup();
        AppFlow.await(() -> collect(tip.get().getWindow().getDecorView(), new ArrayList<>()).size() == 2);
        AppFlow.settle(600);
        return tip;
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
