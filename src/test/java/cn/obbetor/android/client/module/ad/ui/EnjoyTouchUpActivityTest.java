/*
 * Starts and stops its own server and grants fine location before any screen is built. The test
 * logs in, reloads the config and waits until it caches SpecialOrderContents. It creates a home
 * from a VIEW intent for an activity page and expects a restart through the loading screen. It
 * then sets up a plain home and drains every started activity, counting only arrival overlays, and
 * exactly one must appear. Closing that overlay must start the web page with the original link.
 */
package cn.obbetor.android.client.module.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config.model.SpecialOrderContents;
import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import stubserver.StubServer;

/** A home opened from a link first shows the arrival page over it, once; closing it opens the link. */
@RunWith(RobolectricTestRunner.class)
public class EnjoyTouchUpActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        // Granted before any activity is built, so the home screens see the location permission
        // from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stops the server after each test, so the next test starts a fresh one.
        server.stop();
    }

    @Test
    public void linkShowsArrivalPageOnceThenOpensTheLink() {
        TestOrders.login(server, "13800000031");
        ConfigManager.getInstance().reload();
        // The homes are opened only after the reloaded config holds a SpecialOrderContents entry.
        AppFlow.await(() -> ConfigManager.getInstance().getCached(SpecialOrderContents.class) != null);
        String page = "http://" + server.host() + "/activity/arrive.html";
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // the link opens the home, which keeps it and starts again through the loading screen
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).create();
        // The first activity the linked home starts must be the loading screen.
        assertEquals(LoadingActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Lets the plain home run for three seconds, so any delayed screen starts happen before
        // the queue is drained.
        AppFlow.settle(3000);
        List<Intent> overlays = new ArrayList<>();
        // Drains the started-activity queue until it returns null, dropping everything that is not
        // an arrival overlay.
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            if (EnjoyTouchUpActivity.class.getName().equals(i.getComponent().getClassName())) overlays.add(i);
        }
        assertEquals(1, overlays.size());

        EnjoyTouchUpActivity touch = (EnjoyTouchUpActivity) AppFlow.launch(overlays.get(0));
        AppFlow.settle(500);
        assertTrue(touch.findViewById(R.id.btn_close).performClick());
        AppFlow.await(touch::isFinishing);
        // The next started activity after the close must be the web page.
        Intent web = app.getNextStartedActivity();
        // The URL extra must equal the link exactly.
        assertEquals(page, web.getStringExtra(EDJBaseWebViewActivity.EXTRA_URL));
    }
}
