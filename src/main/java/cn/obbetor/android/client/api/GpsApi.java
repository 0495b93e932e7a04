/*
 * Builds location-service requests to the backend: a GPS position upload, a POI keyword suggestion
 * search and the city list. Each method puts its parameters, starting with a "method" key that
 * selects the server call, into a plain HashMap. It wraps that map in a POST request, hands it to
 * the queue from RequestManager and returns the request so the caller can keep or cancel it.
 * Results come back only through the listeners passed in.
 */
package cn.obbetor.android.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.map.location.model.PoiSuggestResponse;

public class GpsApi implements ApiMethods {

    /**
     * Sends the position from the location argument, tagged with gps_type "baidu". Each coordinate
     * is turned into a string with String.valueOf, so a latitude of 39.9 goes out as "39.9". The
     * returned request is never null.
     */
    public static JsonRequest uploadLocation(AddressInfo2 location, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> demoUrl = new HashMap<String, String>();

        demoUrl.put("method", "c.gps.location");
        demoUrl.put("lat", String.valueOf(location.latitude));
        demoUrl.put("lng", String.valueOf(location.longitude));
        demoUrl.put("gps_type", "baidu");

        // Radius, location type and speed come from the address held by AppGlobals.priceApi, not
        // from the location argument. When that address is null, only method, lat, lng and
        // gps_type are sent.
        AddressInfo2 details = AppGlobals.priceApi.getLocationAddress();
        if (details != null) {
            demoUrl.put("radius", String.valueOf(details.radius));
            demoUrl.put("loc_type", String.valueOf(details.locType));
            demoUrl.put("speed", String.valueOf(details.speed));
        }

        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, demoUrl, listener, errorListener);
        queue.add(jsonObjectRequest, errorListener);

        return jsonObjectRequest;
    }

    /**
     * 根据用户输入的关键字和城市名得到搜索建议列表
     */
    public static GsonRequest searchPoiGaode(String key, String city, String poiType,
                                             Response.Listener<PoiSuggestResponse> listener,
                                             Response.ErrorListener errorListener) {

        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> demoUrl = new HashMap<String, String>();
        // Every key is put even when its value is null, since HashMap accepts null values; what a
        // null city, keyword or type turns into on the wire depends on GsonRequest. The reply is
        // parsed into PoiSuggestResponse.
        demoUrl.put("method", "c.gps.sugpoi_gaode");
        demoUrl.put("city", city);
        demoUrl.put("keywords", key);
        demoUrl.put("type", poiType);
        demoUrl.put("gps_type", "gaode");

        GsonRequest stringRequest = new GsonRequest(Request.Method.POST, PoiSuggestResponse.class, demoUrl, listener,
                errorListener);
        queue.add(stringRequest, errorListener);

        return stringRequest;
    }

    /**
     * 获得城市列表
     */
    public static JsonRequest getCityList(Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {

        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> demoUrl = new HashMap<String, String>();

        // Only the method key is sent; the reply reaches the listener as a raw JSONObject.
        demoUrl.put("method", "app.city.list");

        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, demoUrl, listener, errorListener);
        queue.add(jsonObjectRequest, errorListener);

        return jsonObjectRequest;
    }

}
