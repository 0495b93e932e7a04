// Stand-in for the HeyTap (OPPO) push SDK: push is supported only where the HeyTap push service is installed.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String registerId;
    private boolean notificationPermissionRequested;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        for (String pkg : new String[]{"com.coloros.mcs", "com.heytap.mcs"}) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public synchronized void register(Context context, String appKey, String appSecret) {
        if (isSupportPush(context) && registerId == null) {
            // The id is made on the device from a hash, unlike the HeyTap SDK, whose register id
            // is issued by the push service.
            registerId = Integer.toHexString((context.getPackageName() + appKey).hashCode());
        }
    }

    public synchronized String getRegisterID() {
        return registerId;
    }

    public synchronized void requestNotificationPermission() {
        notificationPermissionRequested = true;
    }
}
