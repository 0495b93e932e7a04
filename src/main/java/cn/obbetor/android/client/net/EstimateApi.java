/*
 * Builds c.costestimate calls in three forms. estimateCost posts a JsonRequest on the shared queue
 * and gives the raw JSON to the listener. The two estimate overloads go through ApiCalls.load and
 * return an EstimateCost stamped with the addresses that were asked for. reportSeq sends a booking
 * id and seq with update "2". The estimate overloads also send a token and the address names,
 * while estimateCost sends only coordinates and the start city.
 */
package cn.obbetor.android.client.net;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.EstimateCost;
import cn.obbetor.android.client.data.api.ApiCalls;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/** The price estimate of a short-distance order (c.costestimate); answers the whole JSON. */
public class EstimateApi extends BaseRequest {

    /**
     * time in seconds; type the order type code; subsidy yuan; remote: for someone else; useCoupon with
     * couponSn; normalPriceIncluded asks for the normal price beside it.
     */
    public static JsonRequest estimateCost(AddressInfo2 start, AddressInfo2 end, String orderId, String time, String type,
                                           String couponSn, double subsidy, boolean remote, boolean useCoupon,
                                           boolean normalPriceIncluded, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        // The coupon number is passed only when useCoupon is set. Otherwise bonus_sn is null and
        // is_use_bonus is "0".
        Map<String, String> params = createParams("method", "c.costestimate", "gps_type", "baidu", "order_id", orderId,
                "time", time, "type", type, "bonus_sn", useCoupon ? couponSn : null, "is_use_bonus", useCoupon ? "1" : "0",
                "subsidy", subsidy, "remote", remote ? "1" : "0", "normal_price_included", normalPriceIncluded ? "1" : "0");
        if (start != null) {
            params.put("start_lat", String.valueOf(start.latitude));
            params.put("start_lng", String.valueOf(start.longitude));
            // city_id comes only from the start point. A null city id is sent as an empty string
            // rather than left out.
            params.put("city_id", start.cityId == null ? "" : start.cityId);
        }
        // With a null end, no end coordinates are added; a null start likewise drops the start
        // coordinates and city_id.
        if (end != null) {
            params.put("end_lat", String.valueOf(end.latitude));
            params.put("end_lng", String.valueOf(end.longitude));
        }
        JsonRequest request = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        // The request is put on the queue before it is returned, so the caller gets a request that
        // is already queued.
        RequestManager.getRequestQueue().add(request, errorListener);
        return request;
    }

    /** The older screens' estimate from start to end (the token goes with every call): answers (code, message, estimate). */
    public static void estimate(String token, Address start, Address end, ConfigCallback<Integer, String, EstimateCost> callback) {
        // Passes null for type, time and source, and leaves them to createParams.
        estimate(token, start, end, null, null, null, callback);
    }

    /** type the order type code, time in seconds, source the order source (or distance type) code. */
    public static void estimate(String token, final Address start, final Address end, String type, String time, String source,
                                final ConfigCallback<Integer, String, EstimateCost> callback) {
        Map<String, String> params = createParams("method", "c.costestimate", "token", token, "gps_type", "baidu",
                "type", type, "time", time, "source", source);
        putAddress(params, "start", start);
        putAddress(params, "end", end);
        ApiCalls.load(params, EstimateCost.class, new ConfigCallback<Integer, EstimateCost, String>() {
            @Override
            public void onResult(Integer code, EstimateCost cost, String message) {
                // Addresses are attached only to a non-null estimate. The callback runs either
                // way, with the arguments reordered from (code, estimate, message) to (code,
                // message, estimate).
                if (cost != null) {
                    cost.startAddress = start;
                    cost.endAddress = end;
                }
                callback.onResult(code, message, cost);
            }
        });
    }

    /** Binds the estimate's seq to the booking made with it. */
    public static RequestHandle reportSeq(String token, String bookingId, String seq, ResultCallback2<Integer, String> callback) {
        return ApiCalls.send(createParams("method", "c.costestimate", "token", token, "booking_id", bookingId,
                "seq", seq, "update", "2"), callback);
    }

    private static void putAddress(Map<String, String> params, String prefix, Address address) {
        if (address != null) {
            params.put(prefix + "_lat", String.valueOf(address.latitude));
            params.put(prefix + "_lng", String.valueOf(address.longitude));
            // The name key differs from the coordinate keys: "start" gives address_from and "end"
            // gives address_to. A null name becomes "", so prefix "end" yields end_lat, end_lng
            // and address_to.
            params.put("address_" + ("start".equals(prefix) ? "from" : "to"), address.getName() == null ? "" : address.getName());
            // Only the start address sets city_id, and only when it has one.
            if ("start".equals(prefix) && address.getCityId() != null) {
                params.put("city_id", address.getCityId());
            }
        }
    }
}
