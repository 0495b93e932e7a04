/*
 * Puts a splash config into the stub server's state, valid from an hour before now to an hour
 * after. It then runs the splash-update service command so that the app fetches and stores the
 * config, and opens the splash screen. The test waits for the image to load and checks that the
 * click area is visible, then taps it. It drains every activity the application was asked to start
 * and checks that home and the web page screen were both requested, the latter with the ad's href,
 * and that the splash screen is finishing.
 */
package cn.obbetor.android.client.module.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.component.service.EDJService;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

/** The server's splash ad (c.define.start, fetched by EDJService) is shown by the splash screen; a tap opens home and the ad's page. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTest {
    @Test
    public void serverSplashAdIsShownAndATapOpensItsPage() {
        String image = "http://" + server.host() + "/img/splash-spring.png";
        String page = "http://" + server.host() + "/activity/spring.html";
        // The same format serves start_at and end_at; the one-hour margin on each side keeps the
        // ad current while the test runs.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        Map<String, Object> splash = new LinkedHashMap<>();
        splash.put("splash_image_url", image);
        splash.put("splash_duration", 5);
        splash.put("tag", "spring");
        splash.put("event_type", "");
        splash.put("start_at", f.format(now - 3600_000L));
        splash.put("end_at", f.format(now + 3600_000L));
        splash.put("href", page);
        server.state.splash = splash;

        // as at the start (LoadingActivity): the service fetches the splash config
        Intent fetch = new Intent(RuntimeEnvironment.getApplication(), EDJService.class).setAction(EDJService.ACTION_UPDATE_APP_SPLASH);
        // The service is built by hand and sent the update action directly; the fetch completes
        // asynchronously, hence the wait on AppState.
        Robolectric.buildService(EDJService.class, fetch).create().startCommand(0, 1);
        AppFlow.await(() -> AppState.getSplash() != null);
        assertEquals(image, AppState.getSplash().getSplashImageUrl());

        SplashActivity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView picture = (ImageView) screen.findViewById(R.id.welcomeImg);
        // A drawable appears only once the image URL has been loaded, so this wait shows that the
        // stored config reached the screen.
        AppFlow.await(() -> picture.getDrawable() != null);
        View clickArea = screen.findViewById(R.id.splash_click_area);
        assertEquals(View.VISIBLE, clickArea.getVisibility());

        assertTrue(clickArea.performClick());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Map<String, Intent> started = new LinkedHashMap<>();
        // The application's started-activity queue is drained into a map keyed by class name, so
        // the checks do not depend on the order in which home and the web page were started. A
        // class started twice keeps its last intent.
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) started.put(i.getComponent().getClassName(), i);
        assertTrue(started.keySet().toString(), started.containsKey(HomeActivity.class.getName()));
        Intent web = started.get(EDJBaseWebViewActivity.class.getName());
        assertNotNull(started.keySet().toString(), web);
        // startsWith accepts anything the app appends after the ad's href.
        assertTrue(web.getStringExtra(EDJBaseWebViewActivity.EXTRA_URL).startsWith(page));
        assertTrue(screen.isFinishing());
    }
}
