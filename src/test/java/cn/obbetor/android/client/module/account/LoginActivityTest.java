/*
 * Covers two phone-login paths against the server's state. In the first, the test asks for a code
 * and sends a wrong one. It checks the refusal toast and that the server knows no token for the
 * session, then sends the code the server recorded and expects a login and a finished screen. In
 * the second, the test starts logged out from the home screen and passes through the phone-confirm
 * screen. It hands that screen's result back to the login screen and catches the SMS intent the
 * app starts. It replays that message to the server while the login screen is stopped, then
 * resumes the screen so its poll completes the login.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;

/**
 * Log in by phone: c.prelogin makes a code, a wrong code is refused with the server's message, the right one logs in;
 * 收不到验证码？ has the phone text the stand-in's number, and once that SMS arrives the login screen's poll logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
    @Test
    public void logsInWithTheCodeTheServerMade() {
        String phone = "13800138000";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CanClearEditText) login.findViewById(R.id.edt_phone)).setText(phone);
        AppFlow.tap(login.findViewById(R.id.btn_get_verifycode));
        // The code appears in the server's state only after the request has been handled, so the
        // test waits for it rather than reading it straight after the tap.
        AppFlow.await(() -> server.state.loginCode(phone) != null);
        ((CheckBox) login.findViewById(R.id.iv_login_secret_switch)).setChecked(true);
        CanClearEditText code = login.findViewById(R.id.edt_verifycode);

        code.setText("0000");
        // Lets time pass between the verify-code tap and the login tap.
        AppFlow.settle(600);
        AppFlow.tap(login.findViewById(R.id.btn_login));
        AppFlow.await(() -> "验证码错误，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the wrong code, the session's token must be unknown to the server, which shows
        // that no login took place.
        assertFalse(server.state.tokens.containsKey(UserSession.getToken()));

        code.setText(server.state.loginCode(phone));
        AppFlow.settle(600);
        AppFlow.tap(login.findViewById(R.id.btn_login));
        // Both sides must agree: the server has issued the session's token, and the client session
        // marks itself logged in.
        AppFlow.await(() -> server.state.tokens.containsKey(UserSession.getToken()) && UserSession.isLoggedIn());
        assertEquals(phone, UserSession.getUserInfo().phone);
        assertTrue(login.isFinishing());
    }

    @Test
    public void logsInByTheSmsThePhoneSends() {
        String phone = "13800138001";
        UserSession.logout();   // the other test's login stays in the process
        HomeActivity home = OrderFlow.home();
        AppFlow.tap(home.findViewById(R.id.fl_btn_left));
        // Builds the login screen from the intent the home screen actually started, so it gets
        // whatever extras the home put on it.
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class, AppFlow.nextOf(home, LoginActivity.class)).setup();
        LoginActivity login = lc.get();
        ((CanClearEditText) login.findViewById(R.id.edt_phone)).setText(phone);
        AppFlow.settle(600);   // quicker taps are ignored
        // click finds a view by its text and returns whether it found one, so a missing label
        // fails here and not later.
        assertTrue(AppFlow.click(login.getWindow().getDecorView(), "收不到验证码？"));
        Intent asked = AppFlow.nextOf(login, LoginPhoneConfirmActivity.class);
        LoginPhoneConfirmActivity confirm = (LoginPhoneConfirmActivity) AppFlow.launch(asked);
        AppFlow.tap(confirm.findViewById(R.id.login_service_term));   // the terms can be read
        AppFlow.nextOf(confirm, EDJBaseWebViewActivity.class);
        AppFlow.tap(confirm.findViewById(R.id.iv_login_phone_secret_switch));
        assertTrue(AppFlow.click(confirm.getWindow().getDecorView(), "确定"));
        AppFlow.await(confirm::isFinishing);

        // Passes the confirm screen's result to the login screen against the intent that started
        // it, as the system would.
        shadowOf(login).receiveResult(asked, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        Intent[] sms = new Intent[1];
        // Reads started activities one at a time until one has ACTION_SENDTO; earlier ones are
        // consumed and dropped, and the one-element array lets the lambda hand the matching intent
        // to the lines below.
        AppFlow.await(() -> (sms[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_SENDTO.equals(sms[0].getAction()));
        // The text must be addressed to the channel number defined by the server's state.
        assertEquals("smsto:" + State.SMS_CHANNEL, sms[0].getDataString());
        lc.pause().stop();   // the phone's messaging app sends the text; the stand-in receives it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the app polls on a resume a second later
        // The sender number and body are taken from the intent the app started, so the server
        // receives exactly what the app asked the phone to send.
        server.state.smsReceived(phone, sms[0].getData().getSchemeSpecificPart(), sms[0].getStringExtra("sms_body"));
        // Walks the stopped activity back to resumed, which is the point where its poll runs.
        lc.restart().start().resume();
        AppFlow.await(() -> server.state.tokens.containsKey(UserSession.getToken()) && UserSession.isLoggedIn());
        assertEquals(phone, UserSession.getUserInfo().phone);
    }
}
