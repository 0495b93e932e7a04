package cn.obbetor.android.client;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.obbetor.android.client.module.launcher.FirstActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import stubserver.StubServer;

/** The start: launcher, privacy gate, splash, home screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherReachesHomeThroughThePrivacyGate() {
        Activity home = AppStart.toHome(Robolectric.buildActivity(FirstActivity.class).setup().get());
        assertTrue(home instanceof HomeActivity);
        assertTrue("consent uploaded", !server.state.privacyConsent.isEmpty());
        List<String> texts = AppFlow.texts(home.getWindow().getDecorView());
        // the order items that c.config.init gives, and the start address from the position
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("日常", "叫多人", "预约", "长途")));
        assertTrue(texts.toString(), texts.contains("北京市东城区东长安街天安门广场"));
    }
}
