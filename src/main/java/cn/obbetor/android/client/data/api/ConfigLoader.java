/*
 * Fetches two configs through ConfigRequests and turns each answer into a ConfigCallback call.
 * loadConfig parses the common config, stores it in AppCache and the error messages in AppSession,
 * then calls back. loadDriverRemarks decodes the tag map with Gson. Both send failures through
 * errorTo. The callback must be non-null for both, since it is called without a check.
 */
package cn.obbetor.android.client.data.api;

import cn.obbetor.android.client.api.ConfigRequests;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.beans.CommonConfig;
import cn.obbetor.android.client.activity.AppSession;
import cn.obbetor.android.client.data.AppCache;
import cn.obbetor.android.client.data.ErrorMessages;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.util.callback.ConfigCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The older screens' app config (c.config.init "common") and a driver's comment tags (c.config.driver.tag). */
public class ConfigLoader {

    public static void loadConfig(final ConfigCallback<Integer, CommonConfig, String> callback) {
        ConfigRequests.requestConfig("common", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                CommonConfig config = CommonConfig.parse(data);
                // Cached before the callback runs, so code started from the callback already sees
                // the new config and error messages.
                AppCache.setConfig(config);
                AppSession.setErrorMessages(ErrorMessages.parse(data));
                callback.onResult(0, config, "");
            }
        }, errorTo(callback));
    }

    /** Tags by level ("1" to "5"). */
    public static void loadDriverRemarks(String driverId, final ConfigCallback<Integer, HashMap<String, ArrayList<Reason>>, String> callback) {
        ConfigRequests.requestDriverTag(driverId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A missing "data" object gives an empty map rather than null. Keys are levels, so
                // "5" maps to its list of Reason.
                HashMap<String, ArrayList<Reason>> remarks = data == null ? new HashMap<String, ArrayList<Reason>>()
                        : new Gson().<HashMap<String, ArrayList<Reason>>>fromJson(data.toString(),
                        new TypeToken<HashMap<String, ArrayList<Reason>>>() { }.getType());
                // An answer without "code" counts as 0.
                callback.onResult(response.optInt("code", 0), remarks, response.optString("message"));
            }
        }, errorTo(callback));
    }

    private static Response.ErrorListener errorTo(final ConfigCallback<Integer, ?, String> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same mapping as ApiCalls.codeOf: an ApiError's code, else -1, always
                // with null data.
                callback.onResult(error instanceof ApiError ? ((ApiError) error).code : -1, null, error.getMessage());
            }
        };
    }
}
