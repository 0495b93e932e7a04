/*
 * Two settings flows. Logging out through the confirm dialog must drop the token on the server and
 * clear the app's session. Reaching the recruit page from the home menu must show a share button
 * whose list dialog offers two targets.
 */
package cn.obbetor.android.client.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

/** Settings: log out, confirmed in the dialog, ends the session on the server and in the app; the recruit row's page shares from its 分享 button. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest {
    @Test
    public void logOutEndsTheSession() {
        // The test assumes login registers the token as token- plus the phone number; after logout
        // the server's token map must not contain it.
        String token = "token-13800000004";
        TestOrders.login(server, "13800000004");   // as after c.login

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppFlow.tap(screen.findViewById(R.id.btn_logout));
        Dialog dialog = AppFlow.dialog();
        assertTrue(AppFlow.click(dialog.getWindow().getDecorView(), "确定"));
        // Waiting for the screen to finish ensures the logout request has completed before the
        // server state is checked.
        AppFlow.await(screen::isFinishing);
        assertFalse(server.state.tokens.containsKey(token));
        // After logout the stored token is the empty string, not null.
        assertEquals("", UserSession.getToken());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void recruitPageSharesFromItsButton() {
        // OrderFlow opens the home screen and logs in this phone against the test server before
        // the menu is used.
        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, "13800000432");
        OrderFlow.tapMenu(home, "更多");
        Activity settings = OrderFlow.next(home);
        assertTrue(settings instanceof SettingActivity);
        AppFlow.settle(600);   // quicker taps are ignored
        assertTrue(AppFlow.click(settings.getWindow().getDecorView(), "司机招募"));
        Activity page = OrderFlow.next(settings);
        assertTrue(page instanceof EDJBaseWebViewActivity);

        TextView share = page.findViewById(R.id.btn_right);
        assertEquals("分享", share.getText().toString());
        AppFlow.tap(share);
        // getLatestAlertDialog returns the last AlertDialog shown, so null means the share button
        // opened none.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu != null && menu.isShowing());
        // The first two list items are the share targets, checked in this order.
        assertEquals("微信好友", menu.getListView().getAdapter().getItem(0));
        assertEquals("朋友圈", menu.getListView().getAdapter().getItem(1));
    }
}
