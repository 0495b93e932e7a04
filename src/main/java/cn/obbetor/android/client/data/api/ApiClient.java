/*
 * Sends the older screens' calls straight through Volley and turns each answer into an ApiCallback
 * call with an AjaxStatus. request and callOrderApi choose the URL, then send builds a GET or POST
 * JsonRequest on a copy of the parameters and queues it on RequestManager's queue. Override URLs
 * live in a private SharedPreferences file, and the two static fields cache them once they have
 * been read.
 */
package cn.obbetor.android.client.data.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.config.UrlConfig;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The older screens' network entry: sends the parameters like the request layer (signed, "method"
 * names the call) and answers through ApiCallback. The server URLs can be overridden in the debug settings.
 */
public class ApiClient {
    private static final String PREFS = "api_client";
    /**
     * Empty until getServerUrl reads the saved override. request uses it only while
     * UrlConfig.apiHost is empty.
     */
    public static String serverUrl;
    public static String orderServerUrl;

    private static SharedPreferences prefs() {
        return EDJApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the saved override once. While it stays empty, the lookup repeats on every call and
     * UrlConfig.getApiUrl() is returned; a saved "" therefore gives the default URL.
     */
    public static String getServerUrl() {
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = prefs().getString("server_url", "");
        }
        return TextUtils.isEmpty(serverUrl) ? UrlConfig.getApiUrl() : serverUrl;
    }

    public static String getOrderServerUrl() {
        if (TextUtils.isEmpty(orderServerUrl)) {
            orderServerUrl = prefs().getString("order_server_url", "");
        }
        return TextUtils.isEmpty(orderServerUrl) ? UrlConfig.getOrderUrl() : orderServerUrl;
    }

    /**
     * Only writes the preference and leaves the cached static field alone, so once a non-empty
     * value has been read, getServerUrl keeps returning it.
     */
    public static void saveServerUrl(String url) { prefs().edit().putString("server_url", url).apply(); }
    public static void saveOrderServerUrl(String url) { prefs().edit().putString("order_server_url", url).apply(); }
    /**
     * The custom entries use keys that getServerUrl and getOrderServerUrl never read; the code
     * shown here only stores and returns them.
     */
    public static String getCustomServerUrl() { return prefs().getString("custom_server_url", ""); }
    public static void setCustomServerUrl(String url) { prefs().edit().putString("custom_server_url", url).apply(); }
    public static String getCustomOrderServerUrl() { return prefs().getString("custom_order_server_url", ""); }
    public static void setCustomOrderServerUrl(String url) { prefs().edit().putString("custom_order_server_url", url).apply(); }

    /** A "c.*" call of the REST endpoint; get sends it as GET. */
    public static JsonRequest request(Map<String, String> params, boolean get, ApiCallback callback) {
        // A non-empty override wins only when no API host is configured. Otherwise
        // BaseRequest.getUrl builds the URL from the parameters.
        boolean custom = !TextUtils.isEmpty(serverUrl) && TextUtils.isEmpty(UrlConfig.apiHost);
        return send(custom ? serverUrl : BaseRequest.getUrl(params), params, get, callback);
    }

    /** A call of the order service; "method" is its path (e.g. "booking/customer/complain"). */
    public static JsonRequest callOrderApi(Map<String, String> params, boolean get, ApiCallback callback) {
        boolean custom = !TextUtils.isEmpty(orderServerUrl) && TextUtils.isEmpty(UrlConfig.apiHost);
        // The override is a base URL with the method path appended, for example base +
        // "booking/customer/complain".
        return send(custom ? orderServerUrl + params.get("method") : BaseRequest.getUrl(params), params, get, callback);
    }

    /**
     * Makes the same call as callOrderApi under another name.
     */
    public static JsonRequest callBookingApi(Map<String, String> params, boolean get, ApiCallback callback) {
        return callOrderApi(params, get, callback);
    }

    private static JsonRequest send(final String url, Map<String, String> params, boolean get, final ApiCallback callback) {
        // Copied so that later changes the caller makes to its own map do not reach the queued
        // request.
        Map<String, String> copy = new HashMap<>(params);
        JsonRequest request = new JsonRequest(get ? Request.Method.GET : Request.Method.POST, url, copy,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            // The success listener gets no status, so a fixed 200 "OK" is
                            // reported.
                            callback.onResponse(url, response, new AjaxStatus(200, "OK"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            NetworkResponse r = error.networkResponse;
                            // An error without a network response, such as a timeout or no
                            // connection, reports status -101. The JSON is null on every error.
                            callback.onResponse(url, null, new AjaxStatus(r != null ? r.statusCode : -101, error.toString()));
                        }
                    }
                });
        // Returned right after queueing, before any answer has arrived.
        RequestManager.getRequestQueue().add(request, null);
        return request;
    }
}
