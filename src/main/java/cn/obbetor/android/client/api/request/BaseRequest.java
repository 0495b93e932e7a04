/*
 * Static helpers shared by the request classes: createParams builds a call's map, getUrl picks the
 * endpoint from the method name, signParams adds the common parameters and a signature, and post
 * and send queue the call. signParams has to run on the final parameter set, because any key added
 * after it is missing from the signature.
 */
package cn.obbetor.android.client.api.request;

import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.UdidManager;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Builds the parameters, the common parameters with their signature, and the URL of a call. */
public class BaseRequest {
    public static final String APP_KEY = "10000002";
    private static String appVersion;

    /** Pairs of key and value; values become strings, null values are left out. */
    public static Map<String, String> createParams(Object... keyValues) {
        Map<String, String> map = new HashMap<>();
        // An odd count drops the last key, so ("a", 1, "b") gives {a=1}. A repeated key keeps the
        // later value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i] != null && keyValues[i + 1] != null) {
                // Numbers and booleans become their string form, so 20 becomes "20".
                map.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        return map;
    }

    /** Queues a POST of params that answers the whole JSON. */
    protected static JsonRequest post(Map<String, String> params, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
        JsonRequest request = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        RequestManager.getRequestQueue().add(request, errorListener);
        return request;
    }

    /** Sends params; the answer's data, parsed as type, goes to listener. */
    protected static <T> RequestHandle send(Map<String, String> params, Type type, ResponseListener<T> listener) {
        RequestHandle handle = new RequestHandle(params);
        handle.send(type, listener);
        return handle;
    }

    /** "c.*" names go to the REST endpoint; path names (booking/..., /order/user/..., partner/...) to their service. */
    public static String getUrl(Map<String, String> params) {
        String method = params.get("method");
        // A name with no slash is a "c.*" name; "v1/" paths also stay on the REST endpoint.
        if (method == null || method.indexOf('/') < 0 || method.startsWith("v1/")) {
            return UrlConfig.getApiUrl();
        }
        String path = method.startsWith("/") ? method.substring(1) : method;
        String host;
        // A non-empty apiHost overrides every service host. Otherwise "/order/user/list" gives the
        // park host, "/" and "order/user/list", and "partner/x" gives the open-API URL and
        // "partner/x" joined as they are.
        if (!TextUtils.isEmpty(UrlConfig.apiHost)) {
            host = "http://" + UrlConfig.apiHost + "/";
        } else if (method.startsWith("/")) {
            host = UrlConfig.getParkHost() + "/";
        } else if (method.startsWith("partner/")) {
            host = UrlConfig.getOpenApiUrl();
        } else {
            host = UrlConfig.getOrderUrl();
        }
        return host + path;
    }

    /** The call's parameters plus the common ones, and "sig": MD5 of the sorted key=value pairs joined by "&". */
    public static Map<String, String> signParams(Map<String, String> params) {
        // The TreeMap sorts the keys, which fixes the order of the signed string. Null keys and
        // values are left out.
        TreeMap<String, String> all = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                all.put(e.getKey(), e.getValue());
            }
        }
        // Common values never replace the caller's own, and empty ones are skipped, so with no
        // session token the call carries no token.
        putIfAbsent(all, "appkey", APP_KEY);
        putIfAbsent(all, "token", UserSession.getToken());
        putIfAbsent(all, "udid", UdidManager.getInstance().getUdid());
        putIfAbsent(all, "ver", "3");
        putIfAbsent(all, "app_ver", getAppVersion());
        putIfAbsent(all, "os", "android " + Build.VERSION.RELEASE);
        putIfAbsent(all, "model", Build.MODEL);
        // Seconds, not milliseconds.
        putIfAbsent(all, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // A sig passed in by the caller would otherwise be signed into itself.
        all.remove("sig");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            // Values are joined raw, not URL-encoded: {a=1, b=x} gives "a=1&b=x".
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        all.put("sig", md5(sb.toString()));
        return all;
    }

    private static void putIfAbsent(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value) && !map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /**
     * Cached after the first lookup. A failed lookup caches "", which putIfAbsent then skips.
     */
    public static String getAppVersion() {
        if (appVersion == null) {
            try {
                appVersion = EDJApp.getInstance().getPackageManager()
                        .getPackageInfo(EDJApp.getInstance().getPackageName(), 0).versionName;
            } catch (Exception e) {
                appVersion = "";
            }
        }
        return appVersion;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives the unsigned byte, so each byte becomes two lowercase hex digits
                // and the result is 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform.
            throw new IllegalStateException(e);
        }
    }
}
