package cn.obbetor.android.client.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderWebView;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import stubserver.StubServer;

/** 车生活 from the start, logged in: the services pager shows over the car ride at rest; a swipe moves to 洗车 and 保养, whose pages fill the panel. */
@RunWith(RobolectricTestRunner.class)
public class CarLifeViewTest extends ServerTest {
    @Test
    public void swipeMovesToWashAndMaintainPages() {
        HomeActivity home = openCarLife(server, "13800138031");
        for (String service : new String[]{"洗车", "保养"}) {
            WebView page = swipeTo(home, service).webView;
            assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                    "http://" + server.host() + (service.equals("洗车") ? "/carlife/wash.html?" : "/carlife/maintain.html?")));
            View frame = (View) page.getParent();   // the space the page fills (Robolectric's WebView measures nothing)
            assertTrue(frame.isShown() && frame.getWidth() > 0 && frame.getHeight() > 0);
        }
    }

    /** On a MI 9 the service pages' panel gets 30 dp more, once: moving from 洗车 to 保养 keeps its height. */
    @Test
    public void miNineAddsItsExtraHeightOnce() {
        ShadowBuild.setModel("MI 9");
        HomeActivity home = openCarLife(server, "13800138033");
        View panel = ((HomeViewPager) home.findViewById(R.id.vp_home_pager)).getCarLifeView().getOrderView();
        swipeTo(home, "洗车");
        int washHeight = panel.getLayoutParams().height;
        swipeTo(home, "保养");
        assertEquals(washHeight, panel.getLayoutParams().height);
    }

    /** The 洗车 page asks the app to take a payment, as its script does, with numbers in the option: the app's cashier opens for the amount. */
    @Test
    public void pagePaymentOpensTheCashier() throws Exception {
        HomeActivity home = openCarLife(server, "13800138032");
        Activity cashier = callOnPage(home, swipeTo(home, "洗车"), "WJB_S_UniversalPay",
                "{\"orderId\":\"\",\"scene\":3,\"type\":0,\"option\":{\"need_pay\":1,\"recharge_fee\":100}}", EDJPaymentActivity.class);
        assertEquals(100, cashier.getIntent().getIntExtra("recharge_fee", 0));
        assertTrue(AppFlow.texts(cashier.getWindow().getDecorView()).toString(),
                AppFlow.texts(cashier.getWindow().getDecorView()).contains("确认支付100元"));
    }

    /** With the stand-in's own car-life config (约车, 洗车 and 保养, with their pictures), the user starts the app, logs in and taps the 车生活 tab. */
    public static HomeActivity openCarLife(StubServer server, String phone) {
        UserSession.logout();   // another test's login stays in the process
        HomeActivity home = OrderFlow.home();
        OrderFlow.login(home, server, phone);   // on a phone the login's home intent (CLEAR_TOP|SINGLE_TOP) goes back to this home
        AppFlow.settle(1500);
        OrderFlow.tapLabelled(home.findViewById(R.id.view_tab), "车生活");
        for (int i = 0; i < 10; i++) {
            AppFlow.drawFrame(home);   // the home pager scrolls to the tab's page over the frames the screen draws
        }
        AppFlow.settle(1500);
        return home;
    }

    /** Swipes the services pager, as a finger does, until the panel holds the service's page. */
    public static SubmitOrderWebView swipeTo(HomeActivity home, String service) {
        CarLifeView carLife = ((HomeViewPager) home.findViewById(R.id.vp_home_pager)).getCarLifeView();
        ViewPager pager = carLife.findViewById(R.id.vp_pager);
        for (int swipes = 0; !service.equals(carLife.getOrderView().getOrderItem().name); swipes++) {
            assertTrue("a user can't see the services pager", pager.isShown() && pager.getHeight() > 0 && swipes < 3);
            long t = SystemClock.uptimeMillis();
            float x = pager.getWidth() * 0.8f, y = pager.getHeight() / 2f, dx = -pager.getWidth() * 0.6f;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 5; i++) {
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
            }
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
            AppFlow.settle(1500);
        }
        assertTrue(carLife.getOrderView().getSubmitView() instanceof SubmitOrderWebView);
        return (SubmitOrderWebView) carLife.getOrderView().getSubmitView();
    }

    /** The page's script confirms an order as it does, WebViewJavascriptBridge.callHandler('WJB_S_ConfirmOrder', data); returns the screen it opens. */
    public static Activity confirmOnPage(HomeActivity home, SubmitOrderWebView page, String data, Class<?> screen) throws JSONException {
        return callOnPage(home, page, "WJB_S_ConfirmOrder", data, screen);
    }

    /** The page's script calls the app's bridge, WebViewJavascriptBridge.callHandler(handler, data); returns the screen it opens. */
    public static Activity callOnPage(HomeActivity home, SubmitOrderWebView page, String handler, String data, Class<?> screen) throws JSONException {
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(page.webView).getJavascriptInterface("_WebViewJavascriptBridge");
        bridge._handleMessageFromJs(new JSONObject().put("handlerName", handler).put("data", data).toString());
        return AppFlow.launch(AppFlow.nextOf(home, screen));
    }
}
