/*
 * Keeps login-related values: phone, verify code, city and the logged-in flag, plus any boolean or
 * string key. Getters return the empty string, or false for the logged-in flag, when a key is
 * missing. The device token is fetched from the push manager, not from this file.
 */
package cn.obbetor.android.client.config2;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obbetor.android.client.AppHelper;

/**
 * Wraps the private "obbetor" SharedPreferences file. One editor is reused, and every setter calls
 * commit, which writes synchronously on the calling thread.
 */
public class PreferenceStore {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public PreferenceStore(final Context context) {
        prefs = context.getSharedPreferences("obbetor", Context.MODE_PRIVATE);
        // One editor is shared by every setter, so any pending edit is written by whichever setter
        // commits next.
        editor = prefs.edit();
    }

    /**
     * SharedPreferences keeps registered listeners only weakly, so the caller must hold its own
     * reference for callbacks to keep arriving.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    /** The push device token, as kept by the push manager. */
    public String getDeviceToken() {
        return cn.obbetor.android.client.EDJApp.getInstance().getPushManager().getDeviceToken();
    }

    public String getPhone() {
        return prefs.getString("phone", "");
    }

    public String getVerifyCode() {
        return prefs.getString("verifyCode", "");
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(AppHelper.LOGGED_IN_KEY, false);
    }
    
    public void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }

    public void setVerifyCode(String verifyCode) {
        editor.putString("verifyCode", verifyCode);
        editor.commit();
    }

    /**
     * Removes every key in the file, including the logged-in flag, phone and city.
     */
    public void clearAll() {
        editor.clear();
        editor.commit();
    }

    public String getCity() {
        return prefs.getString("城市", "");
    }

    public void setCity(String city) {
        editor.putString("城市", city).commit();
    }

    public void setLoggedIn(boolean logged) {
        editor.putBoolean(AppHelper.LOGGED_IN_KEY, logged).commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
    
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * The primitive result is boxed, so the returned Boolean is never null.
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
