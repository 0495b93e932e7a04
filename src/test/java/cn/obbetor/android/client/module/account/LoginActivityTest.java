package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.ui.view.CanClearEditText;

/** Log in by phone: c.prelogin makes a code, a wrong code is refused with the server's message, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
    @Test
    public void logsInWithTheCodeTheServerMade() {
        String phone = "13800138000";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CanClearEditText) login.findViewById(R.id.edt_phone)).setText(phone);
        AppFlow.tap(login.findViewById(R.id.btn_get_verifycode));
        AppFlow.await(() -> server.state.loginCode(phone) != null);
        ((CheckBox) login.findViewById(R.id.iv_login_secret_switch)).setChecked(true);
        CanClearEditText code = login.findViewById(R.id.edt_verifycode);

        code.setText("0000");
        AppFlow.settle(600);
        AppFlow.tap(login.findViewById(R.id.btn_login));
        AppFlow.await(() -> "验证码错误，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(server.state.tokens.containsKey(UserSession.getToken()));

        code.setText(server.state.loginCode(phone));
        AppFlow.settle(600);
        AppFlow.tap(login.findViewById(R.id.btn_login));
        AppFlow.await(() -> server.state.tokens.containsKey(UserSession.getToken()) && UserSession.isLoggedIn());
        assertEquals(phone, UserSession.getUserInfo().phone);
        assertTrue(login.isFinishing());
    }
}
