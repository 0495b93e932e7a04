package cn.obbetor.android.client;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.module.launcher.FirstActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import stubserver.StubServer;

/**
 * The start command (README): starts the server stand-in, runs the launcher with EDJApp under
 * Robolectric through the privacy gate and the splash to the screen it reaches, and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        StubServer server = AppFlow.startServer();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            Activity screen = toHome(Robolectric.buildActivity(FirstActivity.class).setup().get());
            System.out.println("=== " + screen.getClass().getName());
            for (String text : AppFlow.texts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }

    /** Follows the launcher's screens, agreeing to the privacy notice, until the home screen opens. */
    public static Activity toHome(Activity screen) {
        for (int step = 0; step < 10 && !(screen instanceof HomeActivity); step++) {
            System.out.println("--> " + screen.getClass().getSimpleName());
            AppFlow.settle(500);
            Dialog dialog = AppFlow.dialog();
            if (dialog != null && dialog.isShowing()) {
                AppFlow.click(dialog.getWindow().getDecorView(), "同意");
            }
            AppFlow.grantRequested(screen);
            AppFlow.settle(300);
            AppFlow.grantRequested(screen);
            screen = AppFlow.next(screen);
        }
        AppFlow.settle(1000);
        return screen;
    }
}
