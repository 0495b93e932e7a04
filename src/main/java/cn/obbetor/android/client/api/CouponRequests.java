/*
 * Builds and queues coupon list, bind and order-update calls as POST GsonRequests on the
 * RequestManager queue. queryCouponList and queryCouponListWithOrder are the two list builders and
 * fill the shared c.coupon.list parameters. The other list methods fix their sort and status
 * values and delegate to one of them. Every builder first checks UserSession for a token and, when
 * there is none, returns null without queueing anything, so every public method here can return
 * null.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.net.CouponListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class CouponRequests {


    /**
     * 代驾用户的我的奖金优惠的列表页
     */
    public static GsonRequest<CouponListResponse> queryCouponList(String applyType, Integer pageNO, Integer pageSize, Integer sort, Integer status, Integer type, String orderTime, String bType,
                                                    Response.Listener<CouponListResponse> successListener, Response.ErrorListener errorListener) {
        // With no session token, nothing is queued and null is returned.
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.coupon.list");
        // pageNO, pageSize, sort, type and status are converted with toString, so each must be
        // non-null, or a NullPointerException is thrown before anything is queued. bType and
        // orderTime are put as given, even when null or empty.
        params.put("pageNO", pageNO.toString());
        params.put("pageSize", pageSize.toString());
        params.put("sort", sort.toString());
        params.put("type", type.toString());
        if (!TextUtils.isEmpty(applyType)) {
            params.put("apply_type", applyType);
        }
        params.put("b_type", bType);
        params.put("channel_limited", "0");
        params.put("status", status.toString());

        AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();
        // current_city_id is the preferred address's cityId, or an empty string when there is no
        // address or its cityId is null.
        if (address == null) {
            params.put("current_city_id", "");
        } else {
            params.put("current_city_id", address.cityId == null ? "" : address.cityId);
        }
        params.put("order_time", orderTime);

        GsonRequest<CouponListResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                CouponListResponse.class,
                params,
                successListener, errorListener);
        requestQueue.add(gsonRequest, errorListener);
        return gsonRequest;
    }

    /**
     * 代驾用户的我的奖金优惠的列表页
     */
    public static GsonRequest<CouponListResponse> queryCouponListByType(String applyType, Integer pageNO, Integer pageSize, Integer type, String orderTime, String bType,
                                                                        Response.Listener<CouponListResponse> successListener, Response.ErrorListener errorListener) {

        // Fixes sort=1 and status=6; every other argument passes through unchanged.
        return queryCouponList(applyType, pageNO, pageSize, 1, 6, type, orderTime, bType, successListener, errorListener);
    }

    /**
     * 代驾用户的我的奖金优惠的列表页
     */
    public static GsonRequest<CouponListResponse> queryCouponListByStatus(String applyType, Integer pageNO, Integer pageSize, Integer type, String orderTime, String bType,
                                                                          Response.Listener<CouponListResponse> successListener, Response.ErrorListener errorListener) {

        // Fixes sort=1 and status=5, and otherwise matches queryCouponListByType.
        return queryCouponList(applyType, pageNO, pageSize, 1, 5, type, orderTime, bType, successListener, errorListener);
    }

    /**
     * 以 bonus_id 为 "0" 更新订单的奖金优惠
     */
    public static GsonRequest<BaseActivityInfo> queryCouponByOrder(String orderId, String booking_id,
                                                                   Response.Listener<BaseActivityInfo> successListener, Response.ErrorListener errorListener) {
        // Returns null when there is no token, because updateOrderCoupon checks it first.
        return updateOrderCoupon(orderId, booking_id, "0", successListener, errorListener);
    }

    /**
     * The same c.coupon.list call as queryCouponList, plus order_id and price. order_id,
     * apply_type and price are each added only when non-empty, and the Integer arguments must
     * again be non-null.
     */
    public static GsonRequest<CouponListResponse> queryCouponListWithOrder(String applyType, String order_id, Integer pageNO, Integer pageSize, Integer sort, Integer status, Integer type,
                                                    String orderTime, String bType, String price,
                                                    Response.Listener<CouponListResponse> successListener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.coupon.list");
        if (!TextUtils.isEmpty(order_id)) {
            params.put("order_id", order_id);
        }

        if (!TextUtils.isEmpty(applyType)) {
            params.put("apply_type", applyType);
        }

        params.put("pageNO", pageNO.toString());
        params.put("pageSize", pageSize.toString());
        params.put("sort", sort.toString());
        params.put("type", type.toString());
        params.put("b_type", bType);
        params.put("status", status.toString());
        params.put("channel_limited", "0");

        if (!TextUtils.isEmpty(price)) {
            params.put("price", price);
        }
        AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();
        if (address == null) {
            params.put("current_city_id", "");
        } else {
            params.put("current_city_id", address.cityId == null ? "" : address.cityId);
        }
        params.put("order_time", orderTime);

        GsonRequest<CouponListResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                CouponListResponse.class,
                params,
                successListener, errorListener);
        requestQueue.add(gsonRequest, errorListener);
        return gsonRequest;
    }

    public static GsonRequest<CouponListResponse> queryCouponListDefault(Integer pageNO, Integer pageSize, Integer type, String orderTime, String bType,
                                                                         Response.Listener<CouponListResponse> successListener,
                                                                         Response.ErrorListener errorListener) {
        // The empty applyType leaves apply_type out of the request; sort=2 and status=1 are fixed.
        return queryCouponList("", pageNO, pageSize, 2, 1, type, orderTime, bType, successListener, errorListener);
    }


    /**
     * 获取可用的奖金优惠
     */
    public static GsonRequest<CouponListResponse> queryCouponListForApply(String applyType, Integer pageNO, Integer pageSize, Integer type, String orderTime, String bType, String price,
                                                                          Response.Listener<CouponListResponse> successListener, Response.ErrorListener errorListener) {
        // An empty order_id means no order_id is sent, so this is the order-less form of
        // queryCouponListForApplyByOrder. Both fix sort=2 and status=1 and pass price through,
        // which is sent only when non-empty.
        return queryCouponListWithOrder(applyType, "", pageNO, pageSize, 2, 1, type, orderTime, bType, price, successListener, errorListener);
    }

    /**
     * 获取可用的奖金优惠
     */
    public static GsonRequest<CouponListResponse> queryCouponListForApplyByOrder(String applyType, String order_id, Integer pageNO, Integer pageSize, Integer type, String orderTime, String bType, String price,
                                                    Response.Listener<CouponListResponse> successListener, Response.ErrorListener errorListener) {
        return queryCouponListWithOrder(applyType, order_id, pageNO, pageSize, 2, 1, type, orderTime, bType, price, successListener, errorListener);
    }




    /**
     * 绑定奖金
     */
    public static GsonRequest<BaseActivityInfo> bindCoupon(String bindcode, String phoneNum, Response.Listener<BaseActivityInfo> okListener,
                                                           Response.ErrorListener errorListener) {
        // Returns null without a token. Otherwise bindcode is sent as bonus_sn and phoneNum as
        // phone, both as given, null included.
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.coupon.bind");
        params.put("bonus_sn", bindcode);
        params.put("phone", phoneNum);

        GsonRequest<BaseActivityInfo> gsonRequest = new GsonRequest<>(
                Request.Method.POST, BaseActivityInfo.class, params, okListener, errorListener);
        requestQueue.add(gsonRequest, errorListener);
        return gsonRequest;
    }

    public static GsonRequest<BaseActivityInfo> updateOrderCoupon(String orderID, String booking_id, String bonusID, Response.Listener<BaseActivityInfo> okListener,
                                                                  Response.ErrorListener errorListener) {
        // Returns null without a token. All three ids are sent as given; queryCouponByOrder
        // reaches this with bonusID "0".
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.coupon.update");
        params.put("order_id", orderID);
        params.put("booking_id", booking_id);
        params.put("bonus_id", bonusID);

        GsonRequest<BaseActivityInfo> gsonRequest = new GsonRequest<>(
                Request.Method.POST, BaseActivityInfo.class, params, okListener, errorListener);
        requestQueue.add(gsonRequest, errorListener);
        return gsonRequest;
    }

}
