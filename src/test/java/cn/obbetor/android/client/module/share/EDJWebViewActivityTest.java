package cn.obbetor.android.client.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config2.UserSession;
import stubserver.State;

/** A web page from the server opens with the user's token; its bridge calls are answered: getUser with the logged-in user, shareTo with the share result. A page on another host gets neither token, user nor signature. */
@RunWith(RobolectricTestRunner.class)
public class EDJWebViewActivityTest extends ServerTest {
    @Test
    public void pageGetsUserAndShareResultThroughBridge() throws Exception {
        State.User user = server.state.user("13800000022");
        logIn(user.phone);
        String page = "http://" + server.host() + "/help/index.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EDJWebViewActivity.class)
                .putExtra("title", "客服").putExtra("url", page);
        EDJWebViewActivity screen = Robolectric.buildActivity(EDJWebViewActivity.class, intent).setup().get();

        WebView view = screen.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(page + "?app_ver="));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("&token=token-" + user.phone));
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);   // the page loads
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());

        // The page calls the bridge as its script does: callHandler('getUser', null, cb).
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) web.getJavascriptInterface("_WebViewJavascriptBridge");
        bridge._handleMessageFromJs("{\"handlerName\":\"getUser\",\"callbackId\":\"js_7\"}");
        AppFlow.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("WebViewJavascriptBridge._handleMessageFromJava("));

        assertEquals("js_7", answer(web).getString("responseId"));
        JSONObject u = new JSONObject(answer(web).getString("responseData"));
        assertEquals(user.phone, u.getString("phone"));
        assertEquals("token-" + user.phone, u.getString("token"));

        // The page's share button: the app offers WeChat; the share stand-in has no WeChat client, and the page learns it failed.
        bridge._handleMessageFromJs("{\"handlerName\":\"shareTo\",\"callbackId\":\"js_8\"}");
        AppFlow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信好友", menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        AppFlow.await(() -> answer(web).optString("responseId").equals("js_8"));
        assertEquals("failed", answer(web).getString("responseData"));
    }

    /** A partner's page (another host) opened in either web screen: no token in its address, and its getUser and sign calls are answered with nothing. */
    @Test
    public void otherHostPageGetsNoTokenUserOrSignature() throws Exception {
        logIn(server.state.user("13800000023").phone);
        String page = "https://partner.example/activity/index.html";
        for (Class<? extends Activity> type : List.<Class<? extends Activity>>of(EDJWebViewActivity.class, EDJBaseWebViewActivity.class)) {
            Activity screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", page)).setup().get();
            WebView view = screen.findViewById(R.id.web_view);
            ShadowWebView web = shadowOf(view);
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(page));
            assertFalse(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("token="));
            web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);   // the page loads
            web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());

            WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) web.getJavascriptInterface("_WebViewJavascriptBridge");
            bridge._handleMessageFromJs("{\"handlerName\":\"getUser\",\"callbackId\":\"js_1\"}");
            AppFlow.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("js_1"));
            assertEquals(type.getName(), "{}", answer(web).getString("responseData"));
            bridge._handleMessageFromJs("{\"handlerName\":\"sign\",\"data\":{\"order_id\":\"1\"},\"callbackId\":\"js_2\"}");
            AppFlow.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("js_2"));
            assertEquals(type.getName(), "{}", answer(web).getString("responseData"));
        }
    }

    /** The last message the app sent to the page through the bridge. */
    private static JSONObject answer(ShadowWebView web) {
        String js = web.getLastEvaluatedJavascript();
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        try {
            return new JSONObject((String) new JSONTokener(quoted).nextValue());
        } catch (org.json.JSONException e) {
            throw new AssertionError(js, e);
        }
    }

    /** The session as the app makes it after c.login: the profile fetched with the token, then the token saved. */
    private void logIn(String phone) {
        String token = "token-" + phone;
        server.state.tokens.put(token, phone);
        boolean[] done = new boolean[1];
        UserSession.fetchUserInfo(token, (ok, error) -> done[0] = ok);
        AppFlow.await(() -> done[0]);
        UserSession.saveToken(token);
    }
}
