/*
 * Sends a GET to any given URL through the shared RequestManager queue, passing the response body
 * as a string to the listener.
 */
package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class StringRequests {


    /**
     * The queued StringRequest is not returned, so callers get no handle to it.
     */
    public static void sendStringRequest(String url, Response.Listener okListener, Response.ErrorListener errorListener) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, okListener, errorListener);
        requestQueue.add(stringRequest, errorListener);
    }

}
