package cn.obbetor.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the process-wide application context and the activity in front, for library code that has no context of its own.
 */
public class BaseApplication extends Application {
    private static Context globalContext;
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        globalContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { resumedActivity = new WeakReference<>(a); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) {
                if (resumedActivity.get() == a) resumedActivity = new WeakReference<>(null);
            }
        });
    }

    public static Context getGlobalContext() {
        return globalContext;
    }

    /** The last resumed activity that is not yet destroyed, or null. */
    public static Activity getResumedActivity() {
        return resumedActivity.get();
    }
}
