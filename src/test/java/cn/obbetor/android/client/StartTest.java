package cn.obbetor.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import cn.obbetor.android.client.biz.message.event.MessageEvent;
import cn.obbetor.android.client.module.launcher.FirstActivity;
import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.ui.view.HomeMapView;
import stubserver.State;
import stubserver.StubServer;

/** The start: launcher, privacy gate, splash, home screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        // a user who has allowed location: the home screen locates and centres the map at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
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
        // the drivers that c.nearby gives for the position: each free one stands as a marker on the map
        AddressInfo2 here = AppGlobals.priceApi.getLocationAddress();
        Set<LatLng> free = new HashSet<>();
        for (State.Driver d : server.state.driversNear(here.latitude, here.longitude, 8)) {
            if ("0".equals(d.state)) free.add(new LatLng(d.lat, d.lng));
        }
        BaiduMap map = ((HomeMapView) home.findViewById(R.id.edj_mapview)).getBaiduMap();
        LatLngBounds.Builder around = new LatLngBounds.Builder();   // where they are: the home shows zoom 19, a user pans to the farther ones
        for (LatLng p : free) around.include(p);
        AppFlow.await(() -> !map.getMarkersInBounds(around.build()).isEmpty());
        Set<LatLng> shown = new HashSet<>();
        for (Marker m : map.getMarkersInBounds(around.build())) shown.add(m.getPosition());
        assertEquals(free, shown);

        // the system recreates the home (a rotation): the old one leaves the screen receiver and the event bus
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(screenOff).size();
        ShadowToast.reset();
        AppGlobals.eventBus.post(new MessageEvent("重建前"));   // each home on the bus shows it at once
        int toasts = ShadowToast.shownToastCount();
        home.recreate();
        AppFlow.settle(1000);
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(screenOff).size());
        ShadowToast.reset();
        AppGlobals.eventBus.post(new MessageEvent("已重建"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** The home's controls lie where a user taps them: the panel's order kinds, the title bar buttons, the business tabs. */
    @Test
    public void homeControlsAreWhereAUserTapsThem() {
        Activity home = AppStart.toHome(Robolectric.buildActivity(FirstActivity.class).setup().get());
        View root = home.getWindow().getDecorView();
        HomeViewPager pager = home.findViewById(R.id.vp_home_pager);
        assertTrue(AppFlow.click(root, "预约"));
        assertEquals("预约", pager.getDaiJiaView().getOrderView().getCurrentItem().name);
        // logged out, the menu and the message buttons open the login screen
        AppFlow.tap(home.findViewById(R.id.fl_btn_left));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppFlow.settle(600);   // past the guard against double taps
        AppFlow.tap(home.findViewById(R.id.btn_mess));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppFlow.tap((View) AppFlow.find(root, "车生活").getParent()));
        assertEquals(1, pager.getCurrentItem());
    }

    /** A policy update that the user leaves without agreeing comes again at the next start. */
    @Test
    public void policyUpdateLeftUnagreedIsShownAgain() {
        AppStart.toHome(Robolectric.buildActivity(FirstActivity.class).setup().get());
        server.state.privacyConsent.clear();   // the policy changed: the server holds no consent to the new one
        BooleanSupplier updateShown = () -> AppFlow.dialog() != null && AppFlow.dialog().isShowing()
                && AppFlow.texts(AppFlow.dialog().getWindow().getDecorView()).contains("隐私政策更新");
        ActivityController<LoadingActivity> gate = Robolectric.buildActivity(LoadingActivity.class).setup();
        AppFlow.await(updateShown);
        gate.pause().stop().destroy();   // the user closes the app
        Robolectric.buildActivity(LoadingActivity.class).setup();
        AppFlow.await(updateShown);
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "同意"));   // agreed now: sent, and asked no more
        AppFlow.await(() -> !server.state.privacyConsent.isEmpty());
        assertEquals("3", AppGlobals.appConfigPrefs.getString("update_agree", ""));
        // an update answered without its privacy info gives no dialog: the start goes on to the splash
        server.on("c.privacy_policy.check", (p, st) -> java.util.Collections.singletonMap("data", java.util.Collections.singletonMap("code", 1)));
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AppFlow.await(again::isFinishing);
    }
}
