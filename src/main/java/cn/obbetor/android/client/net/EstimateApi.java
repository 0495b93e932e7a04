package cn.obbetor.android.client.net;

import cn.obbetor.android.client.api.request.BaseRequest;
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
        Map<String, String> params = createParams("method", "c.costestimate", "gps_type", "baidu", "order_id", orderId,
                "time", time, "type", type, "bonus_sn", useCoupon ? couponSn : null, "is_use_bonus", useCoupon ? "1" : "0",
                "subsidy", subsidy, "remote", remote ? "1" : "0", "normal_price_included", normalPriceIncluded ? "1" : "0");
        if (start != null) {
            params.put("start_lat", String.valueOf(start.latitude));
            params.put("start_lng", String.valueOf(start.longitude));
            params.put("city_id", start.cityId == null ? "" : start.cityId);
        }
        if (end != null) {
            params.put("end_lat", String.valueOf(end.latitude));
            params.put("end_lng", String.valueOf(end.longitude));
        }
        JsonRequest request = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        RequestManager.getRequestQueue().add(request, errorListener);
        return request;
    }
}
