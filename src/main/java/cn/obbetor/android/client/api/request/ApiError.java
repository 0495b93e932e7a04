package cn.obbetor.android.client.api.request;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/** A server answer whose code is not 0; code and message come from the answer. */
public class ApiError extends VolleyError {
    public final int code;
    public final JSONObject body;

    public ApiError(int code, String message, JSONObject response) {
        super(message);
        this.code = code;
        this.body = response;
    }

    public static ApiError from(JSONObject json) {
        String msg = json.optString("message", json.optString("msg", ""));
        return new ApiError(json.optInt("code", -1), msg, json);
    }
}
