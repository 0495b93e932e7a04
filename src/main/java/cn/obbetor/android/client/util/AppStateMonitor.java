package cn.obbetor.android.client.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.core.event.AppStateEvent;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;

import java.util.List;

/**
 * Turns activity state changes into single foreground and background transitions. Each one is
 * posted on the ad event bus and sent as a broadcast.
 */
public class AppStateMonitor {

    private static AppStateMonitor instance = new AppStateMonitor();
    private Logger logger = Logger.create(AppStateMonitor.class.getSimpleName());
    private boolean isForeground;
    /**
     * True from a foreground dispatch until the matching background dispatch, so repeated calls in
     * the same state send nothing.
     */
    private boolean hasDispatchedForeground = false;
    private String packageName = "";

    public final static String ACTION_ENTER_FOREGROUND = "APP_ENTER_FOREGROUND_BROADCAST";

    public final static String ACTION_ENTER_BACKGROUND = "APP_ENTER_BACKGROUND_BROADCAST";

    private AppStateMonitor() {

        packageName = EDJApp.getInstance().getPackageName();
    }

    /**
     * Call this on every activity state change. The top task and the importance of the app's process
     * decide whether the app is in the foreground.
     */
    public void onActivityStateChanged() {

        if (isAppOnTop()) {
            onAppForeground();
        } else {
            onAppMaybeBackground();
        }

    }

    private void onAppMaybeBackground() {
        // Re-checks the top task and process instead of trusting the caller. Background is dispatched only if
        // foreground was dispatched first.
        isForeground = isAppOnTop();
        if (!isForeground && hasDispatchedForeground) {
            hasDispatchedForeground = false;
            dispatchBackground();
        }
    }

    private void dispatchBackground() {
        logger.debug("background");
        AppState.wasInBackground = true;
        Intent intent = new Intent(ACTION_ENTER_BACKGROUND);
        AppGlobals.adEventBus.post(new AppStateEvent(false));
        EDJApp.getInstance().sendBroadcast(intent);
        AppGlobals.priceApi.reset(null);
    }

    private void dispatchForeground() {
        logger.debug("foreground");
        EventTracker.track("start.bg");
        Intent intent = new Intent(ACTION_ENTER_FOREGROUND);
        AppGlobals.adEventBus.post(new AppStateEvent(true));
        EDJApp.getInstance().sendBroadcast(intent);
    }

    private void onAppForeground() {

        isForeground = true;

        if (!hasDispatchedForeground) {
            hasDispatchedForeground = true;
            dispatchForeground();
        }
    }

    public static AppStateMonitor getInstance() {
        return instance;
    }

    /**
     * Compares the package of the top activity in the most recent running task with this app's
     * package, and requires this process to have foreground importance, since the task list may
     * hold only this app's own tasks. Returns false when the service or the task list is unavailable.
     */
    public boolean isAppOnTop() {

        ActivityManager am = (ActivityManager) EDJApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            return packageName.equals(taskInfo.get(0).topActivity.getPackageName())
                    && AppUtil.isAppForeground(EDJApp.getInstance());
        }
        return false;
    }
}
