/*
 * Builds a POST that reports a prepayment for a booking, adds it to the shared request queue, and
 * returns it, with the response parsed as a BaseActivityInfo.
 */
package cn.obbetor.android.client.order.model;

import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class PrePayNotifyRequest extends BaseRequest {

    public static GsonRequest<BaseActivityInfo> prePayNotify(String bookingId, String bonusSn,Response.Listener<BaseActivityInfo> listener,Response.ErrorListener errorListener){
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        // The endpoint is chosen by the method entry in this form map rather than by a URL.
        // bookingId and bonusSn go in as given, and HashMap accepts null values, so a null bonus
        // number is stored as is.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "booking/customer/prePayNotify");
        params.put("bookingId", bookingId);
        params.put("bonusSn", bonusSn);

        GsonRequest<BaseActivityInfo> request = new GsonRequest(Request.Method.POST, BaseActivityInfo.class, params,
                listener, errorListener);
        // The request is queued before it is returned, so it may already be running when the
        // caller receives it.
        requestQueue.add(request, errorListener);
        return request;
    }
}
