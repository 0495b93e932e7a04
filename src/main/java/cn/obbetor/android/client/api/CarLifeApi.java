package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.model.beans.CommonConfig;

import com.android.volley.Response;

import org.json.JSONObject;

/** The car-life page's configuration, from the app config (c.config.init); the listener gets its "data". */
public class CarLifeApi {

    public static JsonRequest requestCarLifeConfig(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // the short-distance section comes with it: ShortDistanceActivity reads it after this answer
        return ConfigRequests.requestConfig("car.life.parameters,short.distance.parameters", applying(listener), errorListener);
    }

    public static JsonRequest requestCarLifeIconUrl(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return ConfigRequests.requestConfig("car.life", applying(listener), errorListener);
    }

    /** Puts the answer's car-life sections into the app config, where the callers read them. */
    private static Response.Listener<JSONObject> applying(final Response.Listener<JSONObject> listener) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                CommonConfig parsed = CommonConfig.parse(data);
                if (parsed.carLifeConfigInfo != null) ConfigManager.getConfig().updateCarLifeConfig(parsed.carLifeConfigInfo);
                if (parsed.mCarLifeIconUrlBean != null) ConfigManager.getConfig().updateCarLifeIcon(parsed.mCarLifeIconUrlBean);
                if (parsed.mShortDistanceConfigInfoBean != null) ConfigManager.getConfig().mShortDistanceConfigInfoBean = parsed.mShortDistanceConfigInfoBean;
                if (listener != null) listener.onResponse(data);
            }
        };
    }
}
