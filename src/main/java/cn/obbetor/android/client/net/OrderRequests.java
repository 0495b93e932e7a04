/*
 * Builds the order screens' POST calls through the base class's post. These are c.costestimate for
 * a trip, c.costestimate again for binding the seq to an order, the nearby query for the surge,
 * and the order comment. Listeners get the raw JSON. Only commentOrder checks the code first,
 * turning a non-zero code into an ApiError for errorListener.
 */
package cn.obbetor.android.client.net;

import cn.obbetor.android.client.api.ApiMethods;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/** Estimate, surge and comment calls of the order screens; each answers the whole JSON. */
public class OrderRequests extends BaseRequest implements ApiMethods {

    /**
     * Unlike EstimateApi, each address sends its own name and city id under its prefix, e.g.
     * start_lat, start_lng, start_name and start_city_id. A null name or city id becomes an empty
     * string, and a null address adds nothing.
     */
    private static void putAddress(Map<String, String> params, String prefix, AddressInfo2 address) {
        if (address != null) {
            params.put(prefix + "_lat", String.valueOf(address.latitude));
            params.put(prefix + "_lng", String.valueOf(address.longitude));
            params.put(prefix + "_name", address.getDisplayAddress() == null ? "" : address.getDisplayAddress());
            params.put(prefix + "_city_id", address.cityId == null ? "" : address.cityId);
        }
    }

    /**
     * c.costestimate for a trip: type is the order type code, appointmentTime seconds ("" for now),
     * productId the product (e.g. "60"), normalPriceIncluded asks for the normal price beside it.
     */
    public static JsonRequest estimate(AddressInfo2 start, AddressInfo2 end, String type, String appointmentTime,
                                       String productId, boolean normalPriceIncluded,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = createParams("method", "c.costestimate", "gps_type", "baidu", "type", type,
                "appointment_time", appointmentTime, "product_id", productId,
                "normal_price_included", normalPriceIncluded ? "1" : "0");
        // Either address may be null; that end of the trip then carries no coordinates, name or
        // city.
        putAddress(params, "start", start);
        putAddress(params, "end", end);
        return post(params, listener, errorListener);
    }

    /** Binds the estimate seq to the order just made (c.costestimate, update "2"). */
    public static JsonRequest bindEstimate(String orderId, String seq, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        return post(createParams("method", "c.costestimate", "order_id", orderId, "seq", seq, "update", "2"),
                listener, errorListener);
    }

    /** The surge (dynamic_fee in data) at the pick-up point. */
    public static JsonRequest getDynamicFee(AddressInfo2 address, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        // source is fixed at "0". With a null address, no position or city is sent at all.
        Map<String, String> params = createParams("method", NEARBY, "source", "0");
        if (address != null) {
            params.put("latitude", String.valueOf(address.latitude));
            params.put("longitude", String.valueOf(address.longitude));
            // A missing city id is sent as "0" here, not as the empty string that putAddress uses.
            params.put("city_id", address.cityId == null ? "0" : address.cityId);
        }
        return post(params, listener, errorListener);
    }

    /** level 1-5 stars; complain: the complaint tag; an answer with a code other than 0 goes to errorListener. */
    public static JsonRequest commentOrder(String orderId, String driverId, int level, int complain, String content,
                                           final Response.Listener<JSONObject> listener,
                                           final Response.ErrorListener errorListener, String tags) {
        return post(createParams("method", ORDER_COMMENT, "order_id", orderId, "driver_id", driverId, "level", level,
                "complain", complain, "content", content, "tags", tags), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response without a code counts as 0, which is success. For example,
                // {"data":{}} reaches listener, while {"code":3} goes to errorListener.
                if (response.optInt("code", 0) != 0) {
                    // Either listener may be null; the matching outcome is then dropped without
                    // notice.
                    if (errorListener != null) {
                        errorListener.onErrorResponse(ApiError.from(response));
                    }
                } else if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, errorListener);
    }
}
