/*
 * Builds and queues the configuration, version, splash and push-registration calls. Most methods
 * fill a HashMap whose "method" entry names the server call, wrap it in a POST JsonRequest, add it
 * to the RequestManager queue and return the request. requestConfigObject and requestSplash
 * instead go through RequestHandle with a typed response class. requestConfigInit is the shared
 * path for c.config.init: requestConfig delegates to it, and it wraps the caller's listeners to
 * unwrap the "data" object and record success or failure with EventStat.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.model.beans.Splash;
import cn.obbetor.android.client.module.setting.develop.EventStat;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.UdidManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 配置相关请求
 */

public class ConfigRequests extends BaseRequest {

    /**
     * c.config.init 快速接口
     */
    public static JsonRequest requestConfig(final String config_name_ary,
                                            Response.Listener<JSONObject> okListener, Response.ErrorListener errorListener) {
        // Passing dynamic "0" and an empty key means requestConfigInit adds neither the dynamic
        // parameter nor the key parameter.
        return requestConfigInit(config_name_ary, "0", "", okListener, errorListener);
    }

    /**
     * Requests the driver tag.
     */
    public static JsonRequest requestDriverTag(String driverId, Response.Listener<JSONObject> okListener, Response.ErrorListener errorListener) {
        // Without a login token or a driver id, nothing is queued and null is returned, so callers
        // must handle a null result.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(driverId)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.config.driver.tag");
        params.put("driver_id", driverId);

        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, okListener, errorListener);
        requestQueue.add(jsonRequest, errorListener);
        return jsonRequest;
    }

    /**
     * dynamic must not be null, because equals is called on it. Only the exact value "1" is sent;
     * any other value leaves the parameter out. key is sent only when non-empty, and map
     * coordinates only when LocationManager2 has a map address.
     */
    public static JsonRequest requestConfigInit(final String config_name_ary, String dynamic, String key,
                                                final Response.Listener<JSONObject> okListener, final Response.ErrorListener errorListener) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("method", "c.config.init");
        params.put("config_name_ary", config_name_ary);
        AddressInfo2 mapAddress = LocationManager2.getInstance().getMapAddress();
        if (mapAddress != null) {
            params.put("map_lat", String.valueOf(mapAddress.latitude));
            params.put("map_lng", String.valueOf(mapAddress.longitude));
        }
        if (dynamic.equals("1")) {
            params.put("dynamic", dynamic);
        }

        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }

        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A null response, or one without a "data" object, ends here: okListener
                        // is not called and no EventStat is recorded. Otherwise okListener
                        // receives only the inner "data" object, and success is counted after it
                        // returns.
                        if (jsonObject == null) {
                            return;
                        }

                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            return;
                        }

                        if (okListener != null) {
                            okListener.onResponse(data);
                        }

                        EventStat.increment("c.config.init --> " + config_name_ary, true);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure is forwarded to the caller when a listener was given, and then counted
                // as a failed c.config.init for the same config name.
                if (errorListener != null) {
                    errorListener.onErrorResponse(volleyError);
                }
                EventStat.increment("c.config.init --> " + config_name_ary, false);
            }
        });
        // The queue is given the caller's errorListener, while the request itself holds the
        // wrapper above.
        requestQueue.add(jsonRequest, errorListener);
        return jsonRequest;
    }

    public static RequestHandle requestConfigObject(final String config_name_ary, String key, ResponseListener<CityData> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "c.config.init");
        params.put("config_name_ary", config_name_ary);
        AddressInfo2 mapAddress = LocationManager2.getInstance().getMapAddress();
        if (mapAddress != null) {
            params.put("map_lat", String.valueOf(mapAddress.latitude));
            params.put("map_lng", String.valueOf(mapAddress.longitude));
        }
        // Unlike requestConfigInit, dynamic is always "1" here, and the result is parsed into
        // CityData.
        params.put("dynamic", "1");
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }

        RequestHandle requestHandle = new RequestHandle(params);
        // Volley's DefaultRetryPolicy with a 1500 ms timeout, 0 retries and backoff multiplier 1
        // makes this one short attempt.
        requestHandle.send(CityData.class, new DefaultRetryPolicy(1500, 0, 1f), listener);
        return requestHandle;
    }

    public static RequestHandle requestSplash(ResponseListener<Splash> listener) {

        AddressInfo2 mAddressInfo2 = LocationManager2.getInstance().getPreferredAddress();
        // city_id falls back to "0" when there is no preferred address. Width and height are
        // measured on the app's current top activity.
        Map<String, String> params = createParams("method", "c.define.start", "city_id", mAddressInfo2 != null ? mAddressInfo2.cityId : "0", "width", AppUtil.getScreenWidth(EDJApp.getInstance().getTopActivity()), "height",
                AppUtil.getScreenHeight(EDJApp.getInstance().getTopActivity()));
        RequestHandle requestHandle = new RequestHandle(params);
        requestHandle.send(Splash.class, listener);
        return requestHandle;
    }

    // 请求版本号信息
    public static JsonRequest requestVersion(Response.Listener<JSONObject> okListener, Response.ErrorListener errorListener) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.version.get");

        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, okListener, errorListener);
        requestQueue.add(jsonRequest, errorListener);
        return jsonRequest;
    }

    /**
     * 注册推送信息
     */
    public static JsonRequest registerPush(String userId, String channeld, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.push.register");
        params.put("client_id", userId);
        // A null channel id is sent as an empty token, not left out. type is fixed at "1", and the
        // udid comes from UdidManager's open udid.
        params.put("token", channeld == null ? "" : channeld);
        params.put("type", "1");
        params.put("udid", UdidManager.getInstance().getOpenUdid());

        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, successListener, errorListener);
        requestQueue.add(jsonRequest, errorListener);
        return jsonRequest;
    }


}
