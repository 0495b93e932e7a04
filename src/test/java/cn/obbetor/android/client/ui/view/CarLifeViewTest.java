package cn.obbetor.android.client.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config.model.ConfigResponse;
import cn.obbetor.android.client.module.carlife.ui.CarlifeOrderView;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeCarLifePager;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderWebView;

/** The home screen's car-life tab shows the services of the server's config; choosing an H5 service opens its page in the panel. */
@RunWith(RobolectricTestRunner.class)
public class CarLifeViewTest extends ServerTest {
    @Test
    public void carLifeTabShowsConfigServicesAndOpensH5Item() {
        String page = "http://" + server.host() + "/carlife/maintain.html";
        List<Object> items = new ArrayList<>();
        items.add(item(31, "专车", "obbetor://99"));
        items.add(item(32, "保养", page));
        server.state.carLifeItems = items;
        ConfigManager.getInstance().reload();
        AppFlow.await(() -> ConfigManager.getInstance().getCached(ConfigResponse.class) != null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the tab bar (hidden while no order item is open, as HomeActivity does): its car-life tab
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tablayout)).getChildAt(0);
        View carLifeTab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = ((ViewGroup) tabs.getChildAt(i)).getChildAt(1);
            if ("车生活".contentEquals(((TextView) tab).getText())) carLifeTab = tabs.getChildAt(i);
        }
        assertTrue(carLifeTab.performClick());
        AppFlow.settle(300);
        CarLifeView carLife = ((HomeViewPager) home.findViewById(R.id.vp_home_pager)).getCarLifeView();
        HomeCarLifePager pager = (HomeCarLifePager) carLife.findViewById(R.id.vp_carlife);
        List<String> names = new ArrayList<>();
        for (SubmitOrderConfig.SubmitOrderConfigItem i : pager.items) names.add(i.name);
        assertEquals(Arrays.asList("专车", "保养"), names);
        assertEquals(2, ((ViewGroup) pager.findViewById(R.id.rg_indicator)).getChildCount());

        // the second service's page: the panel loads the H5 item's address
        ((ViewPager) pager.findViewById(R.id.vp_pager)).setCurrentItem(1);
        AppFlow.settle(300);
        CarlifeOrderView panel = carLife.getOrderView();
        assertEquals("保养", panel.getOrderItem().name);
        assertTrue(panel.getSubmitView() instanceof SubmitOrderWebView);
        String loaded = shadowOf(((SubmitOrderWebView) panel.getSubmitView()).webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page + "?"));
    }

    private Map<String, Object> item(int id, String name, String target) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("title", name);
        m.put("source", "0");
        m.put("booking_type", "01051");
        m.put("action_url", target);
        m.put("action_target", target);
        m.put("image_url", "http://" + server.host() + "/img/" + id + ".png");
        return m;
    }
}
