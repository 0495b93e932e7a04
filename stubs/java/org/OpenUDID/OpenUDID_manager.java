// Stand-in for OpenUDID: a device id from ANDROID_ID (or random), kept in SharedPreferences.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

public class OpenUDID_manager {
    private static String openUDID;

    public static synchronized void sync(Context context) {
        SharedPreferences sp = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = sp.getString("openudid", null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() < 15 || "9774d56d682e549c".equals(id)) {
                id = Long.toHexString(new SecureRandom().nextLong());
            }
            sp.edit().putString("openudid", id).apply();
        }
        openUDID = id;
    }

    public static synchronized boolean isInitialized() {
        return openUDID != null;
    }

    public static synchronized String getOpenUDID() {
        return openUDID;
    }
}
