/*
 * Guards one-time start-up of the Getui push SDK with a static flag under a lock. init passes the
 * context to PushManager only when the flag is false, which means the first call or the first call
 * after stop. stop only clears the flag and logs; it makes no call on the SDK.
 */
package cn.obbetor.android.client.config2;

import android.content.Context;

import cn.obbetor.android.client.common.log.Logger;

import com.igexin.sdk.PushManager;

public class GetuiPushManager {

    private static final String GETUI_LOCK = "GETUI_INIT_LOCK_KEY";
    private static Logger       log        = Logger.create("GetuiManager");
    private static boolean      initialized = false;

    public static void init(Context context) {
        synchronized (GETUI_LOCK) {
            if (!initialized) {
                log.debug("PUSH, getui init", new Object[0]);
                PushManager.getInstance().initialize(context);
                initialized = true;
            }
        }
    }

    public static void stop(Context context) {
        synchronized (GETUI_LOCK) {
            if (initialized) {
                initialized = false;
                log.debug("PUSH, getui stop", new Object[0]);
            }
        }
    }
}
