/*
 * Wraps the private "appinfo_obbetor" preferences file with typed getters and setters for three
 * message texts, a host text and a first-setup flag, plus change-listener registration.
 */
package cn.obbetor.android.client.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class AppPreferences {

	private SharedPreferences spf;
	/**
	 * One editor, made in the constructor, serves every setter; each setter commits at once, a
	 * synchronous write.
	 */
	private SharedPreferences.Editor editor;

	public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		if (spf != null)
			spf.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unRegisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		if (spf != null)
			spf.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public AppPreferences(Context context) {
		spf = context.getSharedPreferences("appinfo_obbetor", Context.MODE_PRIVATE);
		editor = spf.edit();
	}

	public void setMicBlogMessage(String MicBlogMessage) {
		editor.putString("MicBlogMessage", MicBlogMessage);
		editor.commit();
	}

	public String getMicBlogMessage() {
		// String getters return an empty string when the key is absent.
		return spf.getString("MicBlogMessage", "");
	}

	public void setSMSBodyText(String SMSBodyText) {
		editor.putString("SMSBodyText", SMSBodyText);
		editor.commit();
	}

	public String getSMSBodyText() {
		return spf.getString("SMSBodyText", "");
	}

	public void setRechargeText(String RechargeText) {
		editor.putString("RechargeText", RechargeText);
		editor.commit();
	}

	public String getRechargeText() {
		return spf.getString("RechargeText", "");
	}

	/**
	 * Defaults to true until false is stored; ApplicationStatusManager reads this same key from
	 * the same file, once, at its class initialization.
	 */
	public boolean getIsFirstSetup() {
		return spf.getBoolean("IsFirstSetup", true);
	}

	public void setIsFirstSetup(boolean isFirstSetup) {
		editor.putBoolean("IsFirstSetup", isFirstSetup);
		editor.commit();
	}

	public void setHostText(String hostText) {
		editor.putString("HostText", hostText);
		editor.commit();
	}

	public String getHostText() {
		return spf.getString("HostText", "");
	}
}
