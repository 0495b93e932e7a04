/*
 * Static state the older screens read directly: run mode, session token, device and location
 * values, and the older network layer's request signature. refreshState copies the token from
 * UserSession, and the other values are set by callers or come from constants and Build.
 */
package cn.obbetor.android.client;

import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.config2.UserSession;

/** The older screens' app-wide state: session, device, last location, run mode. */
public class AppInfo {
    public enum ContextMode { ONLINE, PRE_ONLINE, TEST }

    public enum AutomationMode { ONLINE, TEST }

    public static final String SPLASH_FILE = "splash.jpg";
    public static final String PRF_KEY_FIRST = "first_agree";
    public static final String BASE_DATA_DIR = "/obbetor/";
    public static final String CHANELID = "official";

    public static ContextMode currentContextMode = ContextMode.ONLINE;
    public static AutomationMode currentAutomationMode = AutomationMode.ONLINE;
    public static String token = "";
    public static String TOKEN = "";
    public static String UDID;
    public static String DEVICE_ID = "";
    public static String loginId;
    public static String orderUuid;
    public static String phoneOrderKey = "phone_order";
    public static double latitude;
    public static double longitude;
    public static int driverOverlayWidth;
    public static int driverOverlayHeight;
    private static String newestVersion;

    /** Takes the token of the current session. */
    public static void refreshState() {
        String sessionToken = UserSession.getToken();
        // A missing session token becomes "", and TOKEN gets the same value, so both fields are
        // equal and non-null after this call.
        token = sessionToken == null ? "" : sessionToken;
        TOKEN = token;
    }

    public static boolean isUMengEnabled() {
        // True only in ONLINE mode, so PRE_ONLINE and TEST both turn it off.
        return currentContextMode == ContextMode.ONLINE;
    }

    public static String getChannel() {
        // Always the fixed constant, unlike AppHelper.getChannel, which reads the manifest
        // meta-data.
        return CHANELID;
    }

    public static String getVersionName() {
        return BaseRequest.getAppVersion();
    }

    public static void setNewestVersion(String version) {
        newestVersion = version;
    }

    public static String getNewestVersion() {
        // Null until setNewestVersion has been called.
        return newestVersion;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return "android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo() {
        return getDeviceName() + ", " + getDeviceOSVersion() + ", app " + getVersionName();
    }

    public static String getWeiboAppKey() {
        return "YOUR_WEIBO_APP_KEY";
    }

    public static String getWeiboRedirectUrl() {
        return "https://api.weibo.com/oauth2/default.html";
    }

    /** The sign keys of the older network layer by number (the signature sign() uses 2 and 3). */
    public static String signKey(int index) {
        // Example: with APP_KEY "k", signKey(2) is "k-2".
        return BaseRequest.APP_KEY + "-" + index;
    }

    /** The request signature of the older network layer: MD5 over udid, the two keys and the timestamp. */
    public static String sign(String udid, String key1, String key2, String timestamp) {
        // A null or empty udid adds nothing to the hashed text; e.g. udid "u1", keys "a" and "b"
        // and timestamp "100" hash the string "u1ab100".
        return BaseRequest.md5((TextUtils.isEmpty(udid) ? "" : udid) + key1 + key2 + timestamp);
    }
}
