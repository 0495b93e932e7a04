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

    /** Opens the home's side menu and taps its row. */
    public static void tapMenu(HomeActivity home, String row) {
        AppFlow.tap(home.findViewById(R.id.fl_btn_left));
        AppFlow.settle(500);
        AppFlow.click(home.getWindow().getDecorView(), row);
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

    /** The order screens' map reports itself loaded once laid out; gives it the size a phone's layout gives it. */
    public static void mapLoaded(Activity screen) {
        android.view.View map = screen.findViewById(R.id.mapview_path).findViewById(R.id.map_view);
        if (map.getHeight() == 0) {
            map.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
            map.layout(0, 0, 320, 300);
        }
    }

    /** Logs in from the home's menu button through the login screen with the code the stand-in made; returns the home it opens. */
    public static HomeActivity login(HomeActivity home, StubServer server, String phone) {
        AppFlow.tap(home.findViewById(R.id.fl_btn_left));
        Activity login = AppFlow.next(home);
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
