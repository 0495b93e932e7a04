/*
 * Checks that MenuView shows the side-menu banner taken from the server's order config: its text,
 * and an unread tag beside it. It also checks that tapping the banner starts the web page activity
 * with the banner's URL and hides the tag. The banner is placed in the server state before login
 * and before the config reload, so the config the app receives carries it. The menu is built only
 * after OrderConfig is cached.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.OrderConfig;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import stubserver.State;

/** The side menu's banner comes from the server's config; a tap opens its page and marks it seen. */
@RunWith(RobolectricTestRunner.class)
public class MenuBannerTest extends ServerTest {
    @Test
    public void showsServerBannerAndOpensItsPage() {
        // Gets the server-side user for this phone; its phone is then used to log in.
        State.User user = server.state.user("13800000024");
        String page = "http://" + server.host() + "/invite/index.html";
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("id", "7");
        banner.put("tag", "invite");
        banner.put("html_text", "邀请好友，各得代驾券");
        banner.put("url", page);
        // Must be set before the reload below, so the reloaded config includes this banner.
        server.state.menuBanner = banner;
        TestOrders.login(server, user.phone);
        ConfigManager.getInstance().reload();
        // Building the menu before the config is cached could leave it with no banner to show.
        AppFlow.await(() -> ConfigManager.getInstance().getCached(OrderConfig.class) != null);

        // A bare Activity hosts the menu, so the test exercises MenuView on its own.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuView menu = new MenuView(host);
        host.setContentView(menu);
        View bannerLayout = menu.findViewById(R.id.layout_banner);
        assertEquals(View.VISIBLE, bannerLayout.getVisibility());
        assertEquals("邀请好友，各得代驾券", ((TextView) menu.findViewById(R.id.tv_banner)).getText().toString());
        // The tag is visible before the tap, so the banner counts as not yet seen.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_banner_read_tag).getVisibility());

        bannerLayout.performClick();
        // Robolectric only records the start; this reads the recorded intent, and null would mean
        // no page was opened.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(page, opened.getStringExtra(EDJBaseWebViewActivity.EXTRA_URL));
        // After the tap the tag is gone, so the banner is now marked as seen.
        assertEquals(View.GONE, menu.findViewById(R.id.iv_banner_read_tag).getVisibility());
    }
}
