/*
 * Checks that logging in from the home screen's left menu button makes the home fetch its welcome
 * ads, so the gift button on the right becomes visible. Before each test a stub server is started
 * through AppFlow and fine location is granted; after each test the server is stopped. The test
 * seeds one welcome picture on the server, builds the home, and confirms the gift is hidden. It
 * then goes through the login screen with a phone and the code the server issued, and waits for
 * the gift to show.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.StubServer;

/** Logging in from the home's menu button makes the home load its ads (c.welcome): the gift button shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeLoginAdsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server and none of its
     * state carries over.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        // Granted before any activity is built, so the screens created later find location
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginLoadsTheHomeAdsAndShowsTheGift() {
        Map<String, Object> pic = new LinkedHashMap<>();
        pic.put("img", "http://" + server.host() + "/img/welcome.png");
        pic.put("href", "http://" + server.host() + "/activity/welcome.html");
        // One entry whose image and link both point at the stub server's host; this is what the
        // home should load once the user is logged in.
        server.state.welcome = new ArrayList<>(Collections.singletonList(pic));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the home's startup work run first, so the check below sees the state before login.
        AppFlow.settle(1000);
        View gift = home.findViewById(R.id.btn_right);
        // Precondition: the gift must not be visible before login (GONE and INVISIBLE both pass),
        // or the final wait would prove nothing.
        assertNotEquals(View.VISIBLE, gift.getVisibility());

        assertTrue(home.findViewById(R.id.fl_btn_left).performClick());
        // Takes the activity the menu click started; it must be the login screen.
        Activity login = AppFlow.next(home);
        assertTrue(login instanceof LoginActivity);
        String phone = "13800000071";
        ((CanClearEditText) login.findViewById(R.id.edt_phone)).setText(phone);
        AppFlow.settle(600); // a tap a moment after the home's (quicker taps are ignored)
        login.findViewById(R.id.btn_get_verifycode).performClick();
        // Polls until the stub server has issued a code for this phone; that code is then read
        // back, not hard-coded.
        AppFlow.await(() -> server.state.loginCode(phone) != null);
        ((CheckBox) login.findViewById(R.id.iv_login_secret_switch)).setChecked(true);
        ((CanClearEditText) login.findViewById(R.id.edt_verifycode)).setText(server.state.loginCode(phone));
        // The same pause as before the code request, so the login tap is not dropped as too quick.
        AppFlow.settle(600);
        login.findViewById(R.id.btn_login).performClick();

        // The test passes only once the gift turns visible after the login completes.
        AppFlow.await(() -> gift.getVisibility() == View.VISIBLE);
    }
}
