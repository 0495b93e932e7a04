/*
 * Adapts PermissionsManager's result action to PermissionCallback by adding the request code the
 * caller gave, so one callback can tell several requests apart.
 */
package com.anthonycr.grant;

import android.app.Activity;

/** The app's permission request helper over PermissionsManager; results reach it through notifyPermissionsChange. */
public final class PermissionHelper {
    public static void request(Activity activity, String[] permissions, final int requestCode, final PermissionCallback callback) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onGranted(requestCode);
                }
            }

            @Override
            public void onDenied(String permission) {
                if (callback != null) {
                    callback.onDenied(requestCode, permission);
                }
            }
        });
    }
}
