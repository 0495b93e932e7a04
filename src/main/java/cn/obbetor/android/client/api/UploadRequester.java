/*
 * Packs the recorded calls and the device description into one POST. Both are serialized to JSON
 * strings with the shared AppGlobals Gson, and batch goes as "1" or "0". The request is queued at
 * once and also returned.
 */
package cn.obbetor.android.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.tracking.CallRecord;
import cn.obbetor.android.client.tracking.DeviceInfo;

/** Sends the recorded tracking events with the device's description (c.data.report). */
public class UploadRequester implements ApiMethods {

    /** With batch false the server takes the records one by one. */
    public static JsonRequest upload(List<CallRecord> records, DeviceInfo deviceInfo, boolean batch,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", DATA_REPORT);
        params.put("device", AppGlobals.gson.toJson(deviceInfo));
        params.put("records", AppGlobals.gson.toJson(records));
        params.put("batch", batch ? "1" : "0");
        // Same steps as BaseRequest.post, with the method and parameters built here.
        JsonRequest request = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        RequestManager.getRequestQueue().add(request, errorListener);
        return request;
    }
}
