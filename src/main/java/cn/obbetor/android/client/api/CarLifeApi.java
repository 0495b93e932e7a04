package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.request.JsonRequest;

import com.android.volley.Response;

import org.json.JSONObject;

/** The car-life page's configuration, from the app config (c.config.init); the listener gets its "data". */
public class CarLifeApi {

    public static JsonRequest requestCarLifeConfig(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return ConfigRequests.requestConfig("carlife.config", listener, errorListener);
    }

    public static JsonRequest requestCarLifeIconUrl(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return ConfigRequests.requestConfig("carlife.icon", listener, errorListener);
    }
}
