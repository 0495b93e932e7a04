/*
 * Holds one shared wake lock, created on first use, that turns the screen on and keeps it bright.
 * acquireWakeLock and releaseWakeLock both go through that lock.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {

    private static PowerManager.WakeLock wakeLock;

    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock is reference-counted by default, so each acquire needs its own release.
            // Releasing a lock that is not held throws, which the callers' catch blocks print.
            wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "");
        }
        return wakeLock;
    }

    public static void releaseWakeLock(Context context) {
        try {
            getWakeLock(context).release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void acquireWakeLock(Context context) {
        try {
            getWakeLock(context).acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
