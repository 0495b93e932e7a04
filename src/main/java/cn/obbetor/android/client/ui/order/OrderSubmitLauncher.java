/*
 * Builds the request from the cached location, the comma-joined coupon ids and the flags, then
 * sends it through ApiCalls.load. The answer comes later in the callback, so launch returns before
 * the order exists. Each result, success or not, posts one event.
 */
package cn.obbetor.android.client.ui.order;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.OrderCreatedEvent;
import cn.obbetor.android.client.data.api.ApiCalls;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.model.net.OrderSource;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.util.callback.ConfigCallback;

/** Submits a one-driver order at the user's location (c.order.multi) and posts OrderCreatedEvent with the order number, or null on failure. */
public class OrderSubmitLauncher {

    public static void launch(OrderSource source, int type, String phone, boolean confirmed, List<CouponResponse> coupons,
                              boolean cashOnly, boolean force, String customerLevelBlack) {
        // Null when no location is known; address, lat and lng are then passed as null.
        AddressInfo2 address = LocationManager2.getInstance().getLocationAddress();
        String couponIds = CouponManager.joinIds(coupons, ",");
        // Booleans are sent as "1" or "0". With no coupons, is_use_bonus is "0" and bonus_id is
        // null; otherwise bonus_id holds the ids joined with commas and is_use_bonus is "1".
        Map<String, String> params = BaseRequest.createParams("method", "c.order.multi", "token", UserSession.getToken(),
                "number", 1, "contact_phone", phone, "type", type, "source", source.getValue(),
                "sure_submit", confirmed ? "1" : "0", "force", force ? "1" : "0", "cash_only", cashOnly ? "1" : "0",
                "customer_level_black", customerLevelBlack, "gps_type", "baidu",
                "is_use_bonus", TextUtils.isEmpty(couponIds) ? "0" : "1", "bonus_id", TextUtils.isEmpty(couponIds) ? null : couponIds,
                "address", address == null ? null : address.getName(), "lat", address == null ? null : address.latitude,
                "lng", address == null ? null : address.longitude);
        ApiCalls.load(params, JSONObject.class, new ConfigCallback<Integer, JSONObject, String>() {
            @Override
            public void onResult(Integer code, JSONObject data, String message) {
                // The list is read only for code 0 with data. For example,
                // {"order_numbers":["A1","A2"]} gives "A1", and an empty or missing list gives
                // null.
                JSONArray numbers = code != null && code == 0 && data != null ? data.optJSONArray("order_numbers") : null;
                String orderNumber = numbers != null && numbers.length() > 0 ? numbers.optString(0) : null;
                AppGlobals.eventBus.post(new OrderCreatedEvent(orderNumber));
            }
        });
    }
}
