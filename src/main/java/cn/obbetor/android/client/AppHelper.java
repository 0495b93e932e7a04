/*
 * Keeps app-wide state in the private "app_helper" preferences file, so consent, permission
 * denials, the pending deep link and the saved report list survive restarts, while the
 * environment, ids and channel live in static fields for the process. Every read and write goes
 * through prefs(), which needs the EDJApp instance, so these calls work only once the Application
 * exists. Consent gates the other checks: statistics and device-info reads return false until
 * setPrivacyAgreed(true) is stored. Writes use apply(), so they reach memory at once and disk
 * later.
 */
package cn.obbetor.android.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** App-wide state kept across launches: privacy consent, permission answers, pending deep link, channel. */
public class AppHelper {

    public enum Environment {
        TEST,
        RELEASE
    }

    public static final String LOGGED_IN_KEY = "logged_in";
    private static final String PREFS = "app_helper";
    private static final String KEY_PRIVACY = "privacy_agreed";
    private static final String KEY_SCHEME = "pending_scheme";
    private static final String KEY_LOCATION_DENIED = "location_denied";
    private static final String KEY_PHONE_DENIED = "phone_state_denied";
    private static final String KEY_STORAGE_DENIED = "storage_denied";
    private static final String KEY_REPORT_POLICE = "report_police_data";

    public static Environment environment = Environment.RELEASE;
    public static String deviceId;
    public static String storageDir;
    public static String pendingOrderId;
    private static String channel;

    private static SharedPreferences prefs() {
        return EDJApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The app may start its SDKs and uploads only once the privacy policy is agreed. */
    public static boolean isInitialized() {
        // The null check comes first, so prefs() is never reached before the Application exists;
        // until then this returns false instead of failing.
        return EDJApp.getInstance() != null && isPrivacyAgreed();
    }

    public static boolean isPrivacyAgreed() {
        return prefs().getBoolean(KEY_PRIVACY, false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        prefs().edit().putBoolean(KEY_PRIVACY, agreed).apply();
    }

    public static boolean isStatisticsEnabled() {
        return isPrivacyAgreed();
    }

    public static boolean canReadDeviceInfo() {
        // Both conditions must hold: without consent, or once a phone-state denial is stored,
        // device info must not be read.
        return isPrivacyAgreed() && !prefs().getBoolean(KEY_PHONE_DENIED, false);
    }

    /** The phone-state permission is asked for once; after a denial it is not asked again. */
    public static boolean needPhoneStatePermission() {
        // Nothing in this class clears the denial flags, so once onPhoneStateDenied (or
        // onStorageDenied for storage) has run, these return false on every later launch.
        return !prefs().getBoolean(KEY_PHONE_DENIED, false);
    }

    public static boolean needStoragePermission() {
        return !prefs().getBoolean(KEY_STORAGE_DENIED, false);
    }

    public static void onPhoneStateDenied() {
        prefs().edit().putBoolean(KEY_PHONE_DENIED, true).apply();
    }

    public static void onStorageDenied() {
        prefs().edit().putBoolean(KEY_STORAGE_DENIED, true).apply();
    }

    public static void markLocationDenied() {
        prefs().edit().putBoolean(KEY_LOCATION_DENIED, true).apply();
    }

    /** After the user denied location once, explain why before asking again. */
    public static boolean shouldShowPermissionRationale() {
        return prefs().getBoolean(KEY_LOCATION_DENIED, false);
    }

    public static void saveScheme(String url) {
        prefs().edit().putString(KEY_SCHEME, url).apply();
    }

    public static String getPendingScheme() {
        // Returns "" rather than null when no link was saved, so isDeepLinkPending only has to
        // test for emptiness.
        return prefs().getString(KEY_SCHEME, "");
    }

    public static boolean isDeepLinkPending() {
        return !TextUtils.isEmpty(getPendingScheme());
    }

    public static String getChannel() {
        // Worked out once per process and then cached; "official" stays when the manifest has no
        // channel meta-data entry or the lookup throws. String.valueOf is used because a numeric
        // meta-data value comes back as a number, e.g. 1001 becomes "1001".
        if (channel == null) {
            channel = "official";
            try {
                Context context = EDJApp.getInstance();
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                    channel = String.valueOf(info.metaData.get("UMENG_CHANNEL"));
                }
            } catch (Exception ignored) {
            }
        }
        return channel;
    }

    public static String getDeviceInfo() {
        // Example: release "11" on SDK level 30 gives "<maker> <model>, Android 11 (30)".
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public static String getNotificationChannelName() {
        return EDJApp.getInstance().getString(R.string.app_name);
    }

    public static void saveReportPoliceData(Context context, List<ReportPoliceSaveData> data) {
        // Uses the same "app_helper" file as prefs(), but through the given context; a null list
        // is stored as "", which loadReportPoliceData reads back as an empty list.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_REPORT_POLICE, data == null ? "" : new Gson().toJson(data)).apply();
    }

    public static List<ReportPoliceSaveData> loadReportPoliceData(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REPORT_POLICE, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken keeps the element type, so Gson builds ReportPoliceSaveData
        // objects rather than generic maps.
        return new Gson().fromJson(json, new TypeToken<List<ReportPoliceSaveData>>() {
        }.getType());
    }
}
