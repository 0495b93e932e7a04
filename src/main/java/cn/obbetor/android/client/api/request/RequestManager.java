/*
 * Lazily builds one app-wide queue around a Volley queue made from EDJApp's instance; synchronized
 * so concurrent first calls create only one.
 */
package cn.obbetor.android.client.api.request;

import cn.obbetor.android.client.EDJApp;

import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(Volley.newRequestQueue(EDJApp.getInstance()));
        }
        return requestQueue;
    }
}
