package cn.obbetor.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayDeque;

import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.launcher.FirstActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import cn.obbetor.android.client.ui.view.CanClearEditText;

/**
 * A new user's way in on a 360 x 740 dp phone, by touch: the privacy gate, the splash, the home's tabs and order kinds,
 * the login screen, the side menu's order history and settings, and the logout question. On each screen the controls a
 * user needs there are shown, have a size and lie inside the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class PhoneScreenWalkTest extends ServerTest {

    @Test
    public void aNewUserWalksFromTheStartByTouch() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity loading = AppFlow.next(Robolectric.buildActivity(FirstActivity.class).setup().get());
        // the privacy gate: its notice, the terms link and both answers; 同意 goes on through the splash to the home
        OrderFlow.waitFor(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing());
        View gate = AppFlow.dialog().getWindow().getDecorView();
        assertOnScreen(gate, R.id.tv_secret_title, R.id.tv_secret_content, R.id.tv_sevice_term, R.id.ui_dialog_left, R.id.ui_dialog_right);
        assertTrue(AppFlow.click(gate, "同意"));
        HomeActivity home = (HomeActivity) AppStart.toHome(AppFlow.next(loading));

        // the home: its title bar, each business tab's page, the 代驾 panel's order kinds and addresses
        HomeViewPager pager = home.findViewById(R.id.vp_home_pager);
        assertOnScreen(home.getWindow().getDecorView(), R.id.fl_btn_left, R.id.btn_mess);
        tapTab(home, "车生活", 1);
        assertOnScreen(pager.getCarLifeView(), R.id.view_carlife_order);
        tapTab(home, "停车", 2);
        assertOnScreen(pager.getParkView(), R.id.iv_historylist, R.id.iv_scan, R.id.view_park_order);
        tapTab(home, "代驾", 0);
        for (String kind : new String[]{"日常", "叫多人", "预约", "长途", "日常"}) {
            assertTrue(kind, AppFlow.click(home.findViewById(R.id.view_tab_container), kind));
            AppFlow.settle(300);
            assertEquals(kind, pager.getDaiJiaView().getOrderView().getCurrentItem().name);
        }
        assertOnScreen(pager.getDaiJiaView(), R.id.tv_start_address, R.id.tv_end_address);

        // 我的 opens the login screen: the phone, 获取验证码, the code, the terms box and 登录
        AppFlow.tapAfterPause(home.findViewById(R.id.fl_btn_left));
        Activity login = AppFlow.next(home);
        assertOnScreen(login.getWindow().getDecorView(), R.id.edt_phone, R.id.btn_get_verifycode, R.id.edt_verifycode,
                R.id.iv_login_secret_switch, R.id.login_service_term, R.id.btn_login);
        ((CanClearEditText) login.findViewById(R.id.edt_phone)).setText("13800138000");
        AppFlow.tapAfterPause(login.findViewById(R.id.btn_get_verifycode));
        AppFlow.await(() -> server.state.loginCode("13800138000") != null);
        ((CanClearEditText) login.findViewById(R.id.edt_verifycode)).setText(server.state.loginCode("13800138000"));
        AppFlow.tap(login.findViewById(R.id.iv_login_secret_switch));
        AppFlow.tapAfterPause(login.findViewById(R.id.btn_login));
        AppFlow.await(UserSession::isLoggedIn);
        home = (HomeActivity) AppFlow.next(login);
        AppFlow.settle(1000);

        // the park tab's order history: the list spans the screen under its title bar
        tapTab(home, "停车", 2);
        AppFlow.tapAfterPause(home.findViewById(R.id.vp_home_pager).findViewById(R.id.iv_historylist));
        Activity parkHistory = AppFlow.next(home);
        AppFlow.settle(1000);
        assertOnScreen(parkHistory.getWindow().getDecorView(), R.id.btnLeft, R.id.order_history_listview);
        AppFlow.tapAfterPause(parkHistory.findViewById(R.id.btnLeft));
        assertTrue(parkHistory.isFinishing());

        // the side menu's 历史订单: a new user's empty list under the title bar, whose back button closes it
        OrderFlow.tapMenu(home, "历史订单");
        Activity history = OrderFlow.next(home);
        AppFlow.settle(1000);
        assertOnScreen(history.getWindow().getDecorView(), R.id.btnLeft, R.id.title, R.id.tv_empty_title);
        AppFlow.tapAfterPause(history.findViewById(R.id.btnLeft));
        assertTrue(history.isFinishing());

        // 更多 opens the settings; 退出登录 asks first, and 取消 keeps the user signed in
        AppFlow.settle(600);
        OrderFlow.tapMenu(home, "更多");
        Activity settings = OrderFlow.next(home);
        AppFlow.settle(1000);
        assertOnScreen(settings.getWindow().getDecorView(), R.id.btnLeft, R.id.layout_service_term, R.id.layout_about, R.id.btn_logout);
        AppFlow.tapAfterPause(settings.findViewById(R.id.btn_logout));
        AppFlow.settle(300);
        Dialog ask = AppFlow.dialog();
        assertTrue(ask.isShowing());
        assertOnScreen(ask.getWindow().getDecorView(), R.id.ui_dialog_title, R.id.ui_dialog_left, R.id.ui_dialog_right);
        assertTrue(AppFlow.click(ask.getWindow().getDecorView(), "取消"));
        assertTrue(!ask.isShowing() && UserSession.isLoggedIn());
    }

    /** Taps the home's business tab that shows the word; the pager scrolls to its page over the frames the screen draws. */
    private static void tapTab(HomeActivity home, String word, int page) {
        AppFlow.tapAfterPause((View) AppFlow.find(home.findViewById(R.id.view_tab), word).getParent());
        View window = home.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            window.draw(new Canvas(frame));
            AppFlow.settle(100);
        }
        HomeViewPager pager = home.findViewById(R.id.vp_home_pager);
        assertEquals(word, page * pager.getWidth(), pager.getScrollX());
    }

    /** The view of each id in the tree (the shown one, where hidden copies exist) is shown, has a size and lies wholly inside the window. */
    private static void assertOnScreen(View root, int... ids) {
        for (int id : ids) {
            ArrayDeque<View> queue = new ArrayDeque<>();
            queue.add(root);
            while (!queue.isEmpty() && !(queue.peek().getId() == id && queue.peek().isShown())) {
                View v = queue.poll();
                for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
            View v = queue.isEmpty() ? root.findViewById(id) : queue.peek();
            Rect seen = new Rect();
            String what = root.getResources().getResourceEntryName(id) + " " + v;
            assertTrue(what + " is not shown", v != null && v.isShown());
            assertTrue(what + " has no size", v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(seen));
            assertTrue(what + " lies outside the window at " + seen, seen.width() == v.getWidth() && seen.height() == v.getHeight()
                    && new Rect(0, 0, v.getRootView().getWidth(), v.getRootView().getHeight()).contains(seen));
        }
    }
}
