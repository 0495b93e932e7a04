/*
 * Stores a few app-wide text messages as strings in the private preferences file
 * "appinfo_obbetor". Getters return an empty string when nothing was written, and each setter
 * writes through the instance's one editor and commits at once.
 */
package cn.obbetor.android.client.config2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class AppInfoPrefs {
    private SharedPreferences prefs;
    /**
     * Created once in the constructor and reused by every setter, which is what the
     * CommitPrefEdits lint check flags. Each commit() writes synchronously on the calling thread.
     */
    private SharedPreferences.Editor editor;

    /**
     * create a prefs
     *
     * @param context get preferences
     */
    public AppInfoPrefs(Context context) {
        this.prefs = context.getSharedPreferences("appinfo_obbetor", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public String getMicBlogMessage() {
        return prefs.getString("MicBlogMessage", "");
    }

    public String getSmsBodyText() {
        return prefs.getString("SMSBodyText", "");
    }

    public void setSmsBodyText(String message) {
        editor.putString("SMSBodyText", message);
        editor.commit();
    }

    public void setMicBlogMessage(String message) {
        editor.putString("MicBlogMessage", message);
        editor.commit();
    }

    public void setRechargeText(String message) {
        editor.putString("RechargeText", message);
        editor.commit();
    }
}
