/*
 * Finishes the given activity once five minutes pass with no call to onActivity; the finisher runs
 * on the main looper. onActivity restarts the countdown, onPause cancels it and blocks restarts
 * until onResume, and shutdown only cancels it. The constructor starts the first countdown.
 */
package cn.obbetor.android.client.module.park.scan.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scanner after five minutes without a scan, so the camera does not run on. */
public final class InactivityTimer {

    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;
    private boolean paused;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public synchronized void onActivity() {
        handler.removeCallbacks(finisher);
        // While paused, the countdown is only cancelled, so a scan during a pause does not rearm
        // it.
        if (!paused) {
            handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        paused = true;
        handler.removeCallbacks(finisher);
    }

    public synchronized void onResume() {
        paused = false;
        onActivity();
    }

    public synchronized void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
