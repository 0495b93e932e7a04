package cn.obbetor.android.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

/** Opens the app's shared screens (login, home) from anywhere. */
public class ActivityNavigator {

    public static void startLogin(Context context) {
        if (context instanceof Activity) {
            LoginActivity.start(context);
            return;
        }
        Intent intent = new Intent(EDJApp.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EDJApp.getInstance().startActivity(intent);
    }

    /** Brings the existing home screen to the front (it then handles any pending page). */
    public static void navigateHome(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
