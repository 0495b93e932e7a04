package cn.obbetor.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.launcher.FirstActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.StubServer;

/** The order jobs' way in: the app in front (as on a phone, so its pollers run), the start, the login screen. */
public final class OrderFlow {
    private OrderFlow() {
    }

    /** The start to the home screen, with the app reported as the task in front. */
    public static HomeActivity home() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return (HomeActivity) AppStart.toHome(Robolectric.buildActivity(FirstActivity.class).setup().get());
    }

    /** The next screen the app opens, past the permission requests a user has allowed. */
    public static Activity next(Activity from) {
        for (int waited = 0; waited < 30000; waited += 200) {
            AppFlow.grantRequested(from);
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    return AppFlow.launch(i);
                }
            }
            AppFlow.settle(200);   // lets the app's delayed tasks run
        }
        throw new AssertionError("no screen opened");
    }

    /** Waits, letting the app's delayed tasks run, until the condition holds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int waited = 0; !condition.getAsBoolean(); waited += 200) {
            if (waited > 30000) {
                throw new AssertionError("timed out waiting");
            }
            AppFlow.settle(200);
        }
    }

    /** Opens the home's side menu from its button and taps the item that shows the text. */
    public static void tapMenu(Activity home, String item) {
        AppFlow.tap(home.findViewById(R.id.fl_btn_left));
        for (int i = 0; i < 20; i++) {   // the side menu slides open over the frames the screen draws
            AppFlow.drawFrame(home);
        }
        if (!AppFlow.click(home.findViewById(R.id.layout_menu), item)) {
            throw new AssertionError("no menu item " + item);
        }
    }

    /** 历史订单 from the home's side menu, then a tap on the past order's row that shows the text: the screen it opens. */
    public static Activity openPastOrder(Activity home, String text) {
        tapMenu(home, "历史订单");
        Activity history = next(home);
        android.widget.ListView list = history.findViewById(R.id.order_history_listview);
        waitFor(() -> AppFlow.texts(list).contains(text));
        AppFlow.settle(600);   // quicker taps are ignored
        tapRow(list, text);
        return next(history);
    }

    /** Taps what a user taps to reach the text: its nearest clickable view (a menu row, a function cell). */
    public static void tapLabelled(android.view.View root, String text) {
        android.view.View v = AppFlow.find(root, text);
        while (v != null && !v.isClickable()) {
            v = (android.view.View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        AppFlow.tap(v);
    }

    /** Taps the list row that shows the text, as a user's tap on a row reaches the list: the row must be on screen. */
    public static void tapRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.graphics.Rect seen = new android.graphics.Rect();
            if (AppFlow.find(row, text) != null && row.isShown() && row.getHeight() > 0 && row.getGlobalVisibleRect(seen)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row on screen shows " + text);
    }

    /** Logs in from the home's menu button through the login screen with the code the stand-in made; returns the home it opens. */
    public static HomeActivity login(HomeActivity home, StubServer server, String phone) {
        AppFlow.tap(home.findViewById(R.id.fl_btn_left));
        LoginActivity login = (LoginActivity) AppFlow.next(home);
        ((CanClearEditText) login.findViewById(R.id.edt_phone)).setText(phone);
        AppFlow.settle(600);   // quicker taps are ignored
        AppFlow.tap(login.findViewById(R.id.btn_get_verifycode));
        AppFlow.await(() -> server.state.loginCode(phone) != null);
        ((CheckBox) login.findViewById(R.id.iv_login_secret_switch)).setChecked(true);
        ((CanClearEditText) login.findViewById(R.id.edt_verifycode)).setText(server.state.loginCode(phone));
        AppFlow.settle(600);
        AppFlow.tap(login.findViewById(R.id.btn_login));
        AppFlow.await(() -> UserSession.isLoggedIn());
        return (HomeActivity) AppFlow.next(login);
    }
}
