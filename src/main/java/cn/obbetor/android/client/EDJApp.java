/*
 * Acts as the Application: it records every created activity in creation order through lifecycle
 * callbacks, and hands out app-wide managers that are each built on the first getter call and then
 * reused. onCreate publishes the static instance, registers the callbacks and runs init once,
 * which opens the preferences, starts network monitoring, applies the saved API host and
 * subscribes to host changes. The activity list and the getters are synchronized on the app
 * object, and the main-thread handler serves post, the delayed update check and other classes' UI
 * posts.
 */
package cn.obbetor.android.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsStrategy;
import cn.obbetor.android.client.data.event.HostChangedEvent;
import cn.obbetor.android.client.util.NetworkStatusManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config.ServicePhone;
import cn.obbetor.android.client.config2.PreferenceStore;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.data.CouponDataManager;
import cn.obbetor.android.client.data.message.MessageLoader;
import cn.obbetor.android.client.module.launcher.FirstActivity;
import cn.obbetor.android.client.module.order.OrderManager;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.push.PushManager;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.statistics.strategy.TalkingDataStrategy;

/** The Application: keeps the activity stack and the app-wide managers, created on first use. */
public class EDJApp extends cn.obbetor.android.base.app.Application {

    /**
     * Set in onCreate before super.onCreate runs, so code reached from the base class's onCreate
     * can already call getInstance(); before onCreate it is null.
     */
    private static EDJApp instance;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Thread UIThread = Looper.getMainLooper().getThread();
    /** Device id, read once by PhoneUtils. */
    public static String currentAddress;
    /**
     * Taken when the class is initialised; nanoTime is only meaningful as a difference against a
     * later System.nanoTime().
     */
    public static long startTime = System.nanoTime();
    public static long nearbyLoadedTime;

    public boolean isHasCustomerLevelActivityInThisTrip;

    /**
     * Ordered by creation: index 0 is the oldest live activity and the last entry the newest.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private boolean initialized;
    private PreferenceStore localStore;
    private BookOrderManager locationService;
    private cn.obbetor.android.client.module.order.BookOrderManager bookOrderManager;
    private OrderManager orderManager;
    private CouponDataManager couponDataManager;
    private PushManager pushManager;
    private MessageLoader unreadManager;

    public static EDJApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // Only activities created after this registration are added, and each is removed when
        // destroyed.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { addActivity(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { removeActivity(activity); }
        });
        init();
    }

    /** Opens the preferences once; the SDKs start only after the privacy consent (LoadingActivity). */
    public synchronized void init() {
        // Together with synchronized, this makes the setup run at most once, even when init is
        // called again or from another thread.
        if (initialized) {
            return;
        }
        initialized = true;
        getLocalStore();
        NetworkStatusManager.start();
        // The event argument is not read, so null serves for the start-up read.
        applySavedHost(null);
        // Registered after the first read, so each later HostChangedEvent re-runs applySavedHost
        // on the main thread.
        AppGlobals.adEventBus.register(this);
    }

    /** The API host that SettingsServerActivity saved: read at the start, and again when it posts a change. */
    @Event(runOn = ThreadType.MAIN)
    public void applySavedHost(HostChangedEvent event) {
        String savedHost = AppGlobals.debugPrefs.getString("sp_key_php_host_url", "");
        if (!TextUtils.isEmpty(savedHost)) {
            UrlConfig.apiHost = UrlConfig.extractHost(savedHost);
        }
    }

    public void markInitialized() {
        // Sets the flag without doing the setup, so a later init() returns at once.
        initialized = true;
    }

    /** Statistics go to TalkingData once LoadingActivity starts them after the privacy consent. */
    @Override
    protected List<StatisticsStrategy> createStatisticsStrategies() {
        return Collections.<StatisticsStrategy>singletonList(new TalkingDataStrategy(this));
    }

    public synchronized PreferenceStore getLocalStore() {
        // Each manager getter follows this pattern: created on first call, kept for the process,
        // and synchronized so two threads cannot create two instances.
        if (localStore == null) {
            localStore = new PreferenceStore(this);
        }
        return localStore;
    }

    public synchronized BookOrderManager getLocationService() {
        if (locationService == null) {
            locationService = new BookOrderManager();
        }
        return locationService;
    }

    public synchronized cn.obbetor.android.client.module.order.BookOrderManager getBookOrderManager() {
        if (bookOrderManager == null) {
            bookOrderManager = new cn.obbetor.android.client.module.order.BookOrderManager();
        }
        return bookOrderManager;
    }

    private com.baidu.mapapi.BMapManager mapManager;

    public synchronized com.baidu.mapapi.BMapManager getMapManager() {
        if (mapManager == null) {
            mapManager = new com.baidu.mapapi.BMapManager(this);
        }
        return mapManager;
    }

    public synchronized OrderManager getOrderManager() {
        if (orderManager == null) {
            orderManager = new OrderManager();
        }
        return orderManager;
    }

    public synchronized CouponDataManager getCouponDataManager() {
        if (couponDataManager == null) {
            couponDataManager = new CouponDataManager();
        }
        return couponDataManager;
    }

    public synchronized PushManager getPushManager() {
        if (pushManager == null) {
            pushManager = new PushManager(this);
        }
        return pushManager;
    }

    public synchronized MessageLoader getUnreadManager() {
        if (unreadManager == null) {
            unreadManager = new MessageLoader();
        }
        return unreadManager;
    }

    public void post(Runnable runnable) {
        // On the main thread the runnable runs before post returns; from other threads it is
        // queued on the main looper and runs later.
        if (Thread.currentThread() == UIThread) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        // Returns null when no activity is recorded; it gives the newest created one, which need
        // not be the one on screen.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized Activity getFirstActivity() {
        return activities.isEmpty() ? null : activities.get(0);
    }

    public synchronized Activity getActivityOfClass(Class<?> cls) {
        // Searches from the newest, so the most recently created match wins.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (cls.isInstance(activities.get(i))) {
                return activities.get(i);
            }
        }
        return null;
    }

    public synchronized void finishActivitiesExceptMain() {
        // Iterates over a copy, so removals made by the destroy callback cannot disturb the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!(activity instanceof HomeActivity)) {
                activity.finish();
            }
        }
    }

    public synchronized void exitApp() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared at once, so getTopActivity returns null before the destroy callbacks arrive.
        activities.clear();
        // Stopped only if it was created; calling the getter here would build one just to stop it.
        if (locationService != null) {
            locationService.stopOrderLoaders();
        }
    }

    /** Checks for a new version a few seconds after the home screen opened. */
    public void startDelayedCheck() {
        // Runs 3000 ms later on the main thread, with the newest activity as context, or the
        // application when none is recorded.
        handler.postDelayed(new Runnable() {
            public void run() {
                Activity top = getTopActivity();
                UpgradeManager.checkForUpdate(top != null ? top : EDJApp.this);
            }
        }, 3000L);
    }

    public void callSmsService(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + ServicePhone.getServicePhone()));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires NEW_TASK; an activity
            // context starts it in the caller's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Brings the home screen to the front, closing the screens above it. */
    public static void startHomeActivity(Context context) {
        // A null context falls back to the application instance.
        Context ctx = context != null ? context : instance;
        Intent intent = new Intent(ctx, HomeActivity.class);
        // CLEAR_TOP finishes the activities above an existing HomeActivity, and SINGLE_TOP hands
        // that instance the intent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /** Starts the app again from its launcher, as after lost state. */
    public static void relaunch(Context context) {
        Context ctx = context != null ? context : instance;
        Intent intent = new Intent(ctx, FirstActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task before FirstActivity starts, so no old screen
        // remains below it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }
}
