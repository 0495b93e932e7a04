package cn.obbetor.android.client.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.UserSession;

/** Settings: log out, confirmed in the dialog, ends the session on the server and in the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest {
    @Test
    public void logOutEndsTheSession() {
        String token = "token-13800000004";
        TestOrders.login(server, "13800000004");   // as after c.login

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppFlow.tap(screen.findViewById(R.id.btn_logout));
        Dialog dialog = AppFlow.dialog();
        assertTrue(AppFlow.click(dialog.getWindow().getDecorView(), "确定"));
        AppFlow.await(screen::isFinishing);
        assertFalse(server.state.tokens.containsKey(token));
        assertEquals("", UserSession.getToken());
        assertFalse(UserSession.isLoggedIn());
    }
}
