package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.core.config.model.SpecialOrderContents;
import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.module.share.RightsWebViewActivity;
import cn.obbetor.android.client.ui.view.SafeCenterGuideDialog;
import stubserver.StubServer;

/** The home shows its dialogs one at a time: the safety guide, queued while a link's landing page is open, shows once that page closes. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogQueueTest {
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
    public void safetyGuideShowsWhenTheLandingPageCloses() {
        TestOrders.login(server, "13800000073");
        boolean[] done = new boolean[2];
        ConfigManager.getInstance().reload(); // the arrival page (for black-gold users) shows at the start, before any link
        AppFlow.await(() -> ConfigManager.getInstance().getCached(SpecialOrderContents.class) != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppFlow.settle(4000); // the start's own dialogs and checks are over
        server.state.safeGuide = true;
        StartConfigManager.getInstance().fetchStartConfig("", StartConfigManager.defaultKeysJson, (config, result) -> done[1] = true);
        AppFlow.await(() -> done[1]);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;

        // a link opens its landing page over the home
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + server.host() + "/activity/land.html")));
        Intent page = app.getNextStartedActivity();
        assertEquals(RightsWebViewActivity.class.getName(), page.getComponent().getClassName());
        home.pause();
        ActivityController<RightsWebViewActivity> web = Robolectric.buildActivity(RightsWebViewActivity.class, page).setup();

        // the page closes: the home comes back and queues its safety guide, which shows once the page is gone
        web.get().finish();
        home.resume();
        assertFalse(AppFlow.dialog() instanceof SafeCenterGuideDialog);
        web.pause().stop().destroy();
        AppFlow.await(() -> AppFlow.dialog() instanceof SafeCenterGuideDialog && AppFlow.dialog().isShowing());

        // once seen, the guide is not shown again when the home comes back
        Dialog guide = AppFlow.dialog();
        guide.dismiss();
        home.pause().resume();
        AppFlow.settle(1000);
        assertTrue(AppFlow.dialog() == guide || !AppFlow.dialog().isShowing());
    }

    /** A link that opens the home anew goes through the start: the home opens the loading screen and closes. */
    @Test
    public void linkOpeningTheHomeGoesThroughTheStart() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("obbetor://200"))).create().get();
        assertEquals(LoadingActivity.class.getName(), AppFlow.started().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
