/*
 * Covers the voice-code fallback. The test marks the phone's SMS as undeliverable and taps for a
 * code. It waits for the dialog that offers a voice code and confirms it. It then types the code
 * the server recorded and logs in.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.ui.view.CanClearEditText;

/** Log in by voice code: the server can't text the phone (c.prelogin code 20), the app offers a voice code, c.verify.voice makes one and it logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginVoiceCodeTest extends ServerTest {
    @Test
    public void voiceCodeLogsInWhenNoSmsArrives() {
        String phone = "13800000637";
        // Listing the phone here is what makes the server refuse to text a code to it.
        server.state.smsUndeliverable.add(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CanClearEditText) login.findViewById(R.id.edt_phone)).setText(phone);
        AppFlow.tap(login.findViewById(R.id.btn_get_verifycode));
        String offered = "短信发送失败，是否改用语音验证码？";
        // The dialog appears some time after the tap; the checks run left to right, so a null or
        // hidden dialog is never searched.
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing()
                && AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), offered) != null);
        View root = AppFlow.dialog().getWindow().getDecorView();
        // No code exists yet, because the server has not made one before the voice request is
        // confirmed.
        assertNull(server.state.loginCode(phone));

        assertTrue(AppFlow.click(root, "确定"));
        // Confirming the dialog makes the voice request, and only then does a code appear in the
        // server's state.
        AppFlow.await(() -> server.state.loginCode(phone) != null);
        ((CheckBox) login.findViewById(R.id.iv_login_secret_switch)).setChecked(true);
        ((CanClearEditText) login.findViewById(R.id.edt_verifycode)).setText(server.state.loginCode(phone));
        // Lets time pass between the earlier tap and the login tap.
        AppFlow.settle(600);
        AppFlow.tap(login.findViewById(R.id.btn_login));
        AppFlow.await(() -> server.state.tokens.containsKey(UserSession.getToken()) && UserSession.isLoggedIn());
        assertEquals(phone, UserSession.getUserInfo().phone);
    }
}
