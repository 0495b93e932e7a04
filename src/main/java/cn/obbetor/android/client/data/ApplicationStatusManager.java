/*
 * Holds process-wide app state in static fields: current address and selected point in memory
 * only, first-launch flags read from the "appinfo_obbetor" preferences, and a splash object backed
 * by ObjectCache. The static block loads the preference values before any accessor runs. Each flag
 * setter updates the field and commits the preference together.
 */
package cn.obbetor.android.client.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.beans.Splash;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ObjectCache;

public class ApplicationStatusManager {
	private static final String KEY_VERSIONFIRSTRUN = "istheversionfirstrun";

	static {
		// Runs before the field declarations below; the preference fields have no initializers, so
		// init's values survive, while adding one would overwrite them.
		init();
	}

	private static Address currentAddress = null;
	private static LatLng selectedPoint = null;

	private static SharedPreferences spf;
	private static SharedPreferences.Editor editor;
	private static Boolean appIsFirstLaunch;
	private static Boolean istheversionfirstrun;

	private static Splash splash;

	@SuppressLint("CommitPrefEdits")
	private static void init() {

		spf = EDJApp.getInstance().getSharedPreferences("appinfo_obbetor", Context.MODE_PRIVATE);
		editor = spf.edit();
		initAppStatus();
	}

	private static void initAppStatus() {
		appIsFirstLaunch = spf.getBoolean("IsFirstSetup", true);
		// The key has the app version appended, so each version gets its own flag, true until
		// setTheVersionIsFirstLaunch stores false.
		istheversionfirstrun = spf.getBoolean(KEY_VERSIONFIRSTRUN + UpgradeManager.getAppVersion(), true);
	}

	public static Address getCurrentAddress() {
		return currentAddress;
	}

	public static void setCurrentAddress(Address currentAddress) {

        // Dereferences the address and its point for logging, so a null address or point throws
        // before anything is stored.
        Logger.d("relocation", "setCurrentAddress" + currentAddress.getPoint().latitude + "  "+ currentAddress.getPoint().longitude);
		ApplicationStatusManager.currentAddress = currentAddress;
	}

	public static LatLng getSelectedPoint() {
		return selectedPoint;
	}

	public static void setSelectedPoint(LatLng selectedPoint) {
		ApplicationStatusManager.selectedPoint = selectedPoint;
	}

	public static boolean getAppIsFirstLaunch() {

		return appIsFirstLaunch;
	}

	public static void setAppIsFirstLaunch(boolean appIsFirstLaunch) {
		ApplicationStatusManager.appIsFirstLaunch = appIsFirstLaunch;
		editor.putBoolean("IsFirstSetup", appIsFirstLaunch);
		editor.commit();
	}

	public static Boolean getIstheversionfirstrun() {
		return istheversionfirstrun;
	}

	public static void setTheVersionIsFirstLaunch(boolean theVersionIsFirstLaunch) {
		ApplicationStatusManager.istheversionfirstrun = theVersionIsFirstLaunch;
		editor.putBoolean(KEY_VERSIONFIRSTRUN + UpgradeManager.getAppVersion(), theVersionIsFirstLaunch);
		editor.commit();
	}

	public static Splash getSplash() {
		// Read from the cache lazily; while the cache returns null, each call tries again.
		if (splash == null) {
			splash = (Splash) ObjectCache.get("obbetor_splash");
		}
		return splash;
	}

	public static void setSplash(Splash splash) {
		ApplicationStatusManager.splash = splash;
		ObjectCache.put("obbetor_splash", splash);
	}

}
