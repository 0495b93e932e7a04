/*
 * Static helpers that send POST requests to the partner ride-hailing endpoints and hand the parsed
 * reply to caller listeners. Each helper fills a parameter map whose "method" entry names the
 * server operation, wraps it in a GsonRequest that parses the reply into the given response class,
 * and adds it to the shared queue from RequestManager along with the error listener. Eleven
 * helpers return the request as a handle; requestGroupList and getProgressOrder return nothing.
 * estimatePrice stores its booking time in AppState.bookingDate and createOrder sends that stored
 * value, so an estimate has to run before an order. fetchGroupsAndStore writes successful group
 * lists into SQGroupListCache instead of returning them.
 */
package cn.obbetor.android.client.shouqi.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.shouqi.refresh.SQGroupListCache;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.module.shouqi.api.response.CancelFeeResponse;
import cn.obbetor.android.client.module.shouqi.api.response.CarLocationResponse;
import cn.obbetor.android.client.module.shouqi.api.response.FareEstimateResponse;
import cn.obbetor.android.client.module.shouqi.api.response.ItemListResponse;
import cn.obbetor.android.client.module.shouqi.api.response.OrderDetailResponse;
import cn.obbetor.android.client.module.shouqi.api.response.OrderDetailResponse2;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.module.shouqi.api.response.SQFarePredictionResponse;
import cn.obbetor.android.client.module.shouqi.api.response.SQGroupListResponse;
import cn.obbetor.android.client.module.shouqi.api.response.SQInstantOrderResponse;
import cn.obbetor.android.client.module.shouqi.api.response.TrackResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Shouqi API
 */
public class ShouqiApi extends BaseRequest {

    /**
     * Fire-and-forget: the result only reaches SQGroupListCache, and the error listener is empty,
     * so a failed or unsuccessful reply changes nothing in the cache.
     */
    public static void fetchGroupsAndStore(final String cityId) {
        requestGroupList(cityId, new Response.Listener<SQGroupListResponse>() {

            @Override
            public void onResponse(SQGroupListResponse response) {
                if (response.isSuccess()) {
                    // The reply is stamped with the requested city and the fetch time in epoch
                    // milliseconds before saving, so the cached entry records which city it
                    // belongs to and when it was last loaded.
                    response.cityId = cityId;
                    response.lastSuccessTime = System.currentTimeMillis();
                    SQGroupListCache.getInstance().saveGroupList(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
            }
        });
    }

    /**
     * 获取分组列表
     */
    private static void requestGroupList(String cityId, Response.Listener<SQGroupListResponse> listener,
            Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/getGroupsList");
        params.put("cityId", cityId);
        // Service id is fixed at "1", the same value estimatePrice and createOrder send.
        params.put("serviceId", "1");

        GsonRequest request = new GsonRequest<SQGroupListResponse>(Request.Method.POST, SQGroupListResponse.class, params,
                listener, errorListener);

        queue.add(request, errorListener);
    }

    /**
     * 获取司机轨迹
     */
    public static GsonRequest<TrackResponse> getOrderTrack(String orderNo, Response.Listener<TrackResponse> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/orderTrack");
        params.put("orderNo", orderNo);

        GsonRequest<TrackResponse> request = new GsonRequest<TrackResponse>(Request.Method.POST, TrackResponse.class,
                params, listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    /**
     * 按订单号查询订单
     */
    public static GsonRequest<OrderDetailResponse> getOrderStatus(String orderNo,
                                                                  Response.Listener<OrderDetailResponse> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        // Unlike the other calls, this method name has no partner/api prefix.
        params.put("method", "/sqyc/orderStatus/getOrderByOrderNo");
        params.put("orderNo", orderNo);

        GsonRequest<OrderDetailResponse> request = new GsonRequest<OrderDetailResponse>(Request.Method.POST, OrderDetailResponse.class, params, listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    /**
     * 下单后查单
     */
    public static GsonRequest<OrderDetailResponse2> pollOrder(String orderNo,
                                                              Response.Listener<OrderDetailResponse2> listener,
                                                              Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/pollingOrder");
        params.put("orderNo", orderNo);

        GsonRequest<OrderDetailResponse2> request = new GsonRequest<OrderDetailResponse2>(Request.Method.POST, OrderDetailResponse2.class, params, listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    /**
     * 获取周围车位置
     */
    public static GsonRequest<ItemListResponse> nearbyDrivers(double longitude, double latitude, Response.Listener<ItemListResponse> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/nearbyDrivers");
        // Coordinates are sent as Java's double text, e.g. 116.3975 becomes "116.3975", and very
        // small magnitudes come out in exponent form such as "1.0E-4".
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));

        GsonRequest<ItemListResponse> request = new GsonRequest<ItemListResponse>(Request.Method.POST, ItemListResponse.class, params, listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    public static GsonRequest<CancelFeeResponse> cancelOrderFee(String orderNo, String partnerOrderNo,
                                                                final Response.Listener<CancelFeeResponse> listener,
                                                                final Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/cancelOrderFee");
        params.put("orderNo", orderNo);
        params.put("partnerOrderNo", partnerOrderNo);
        // The fee query sends a fixed reason text, while cancelOrder takes its reason from the
        // caller.
        params.put("reason", "不知道");

        GsonRequest<CancelFeeResponse> request = new GsonRequest<CancelFeeResponse>(Request.Method.POST, CancelFeeResponse.class, params,
                listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    public static GsonRequest<SQFarePredictionResponse> estimatePrice(String cityId, double startLo, double startLa, double endLo, double endLa, String groups,
                                                                      Response.Listener<SQFarePredictionResponse> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/estimatesPrice");
        params.put("serviceType", String.valueOf(1));
        // The assignment both stores and sends the time in whole seconds, e.g. 1234567 ms / 1000 =
        // 1234; createOrder later sends this same stored value, so the order is booked at the time
        // the price was estimated.
        params.put("bookingDate",  AppState.bookingDate = String.valueOf(System.currentTimeMillis() / 1000L));
        // cityId is already a String, so String.valueOf only changes a null into the text "null"
        // instead of a missing value.
        params.put("cityId", String.valueOf(cityId));
        params.put("bookingStartPointLo", String.valueOf(startLo));
        params.put("bookingStartPointLa", String.valueOf(startLa));
        params.put("bookingEndPointLo", String.valueOf(endLo));
        params.put("bookingEndPointLa", String.valueOf(endLa));
        params.put("groups", groups);
        params.put("serviceId", "1");

        GsonRequest<SQFarePredictionResponse> request = new GsonRequest<SQFarePredictionResponse>(Request.Method.POST, SQFarePredictionResponse.class, params, listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    public static GsonRequest<SQInstantOrderResponse> createOrder(String priceMark, String startAddr, String endAddr,
                                                                  double startLo, double startLa, double endLo, double endLa,
                                                                  String cityId, String groupIds, String estimatedAmount,
                                                                  Response.Listener<SQInstantOrderResponse> listener, Response.ErrorListener errorListener) {
        // The rider phone comes from the logged-in user's info; it is left out of the request when
        // there is no user info or the phone is empty, since TextUtils.isEmpty treats null as
        // empty.
        String riderPhone = null;
        if (UserSession.getUserInfo() != null) {
            riderPhone = UserSession.getUserInfo().phone;
        }

        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/createOrder");
        // Sends the time that estimatePrice stored; without an earlier estimate this is whatever
        // AppState.bookingDate holds.
        params.put("bookingDate",  AppState.bookingDate);
        if (!TextUtils.isEmpty(riderPhone)) {
            params.put("riderPhone", riderPhone);
        }

        // priceMark is optional and only sent when non-empty.
        if (!TextUtils.isEmpty(priceMark)) {
            params.put("priceMark", priceMark);
        }
        params.put("bookingStartAddr", startAddr);
        params.put("bookingEndAddr", endAddr);
        params.put("bookingStartPointLo", String.valueOf(startLo));
        params.put("bookingStartPointLa", String.valueOf(startLa));
        params.put("bookingEndPointLo", String.valueOf(endLo));
        params.put("bookingEndPointLa", String.valueOf(endLa));
        params.put("cityId", String.valueOf(cityId));
        params.put("groupIds", groupIds);
        // The amount is passed through as the caller's text, with no formatting here.
        params.put("estimatedAmount", estimatedAmount);
        params.put("serviceId", "1");

        GsonRequest<SQInstantOrderResponse> request = new GsonRequest<SQInstantOrderResponse>(Request.Method.POST, SQInstantOrderResponse.class, params, listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    public static GsonRequest<CarLocationResponse> getDriverLocation(final String orderNo, final String partnerOrderNo,
                                                                     final Response.Listener<CarLocationResponse> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/driverLocation");
        params.put("orderNo", orderNo);
        params.put("partnerOrderNo", partnerOrderNo);

        GsonRequest<CarLocationResponse> request = new GsonRequest<CarLocationResponse>(Request.Method.POST, CarLocationResponse.class, params,
                listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    /**
     * 获取费用详情
     * @param orderNo  订单号
     * @param listener 回调
     * @param errorListener  错误回调
     */
    public static GsonRequest<FareEstimateResponse> getFeeDetail(String orderNo, Response.Listener<FareEstimateResponse> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/getFeeDetail");
        params.put("orderNo", orderNo);

        GsonRequest<FareEstimateResponse> request = new GsonRequest<FareEstimateResponse>(Request.Method.POST, FareEstimateResponse.class, params, listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    public static GsonRequest<CancelFeeResponse> cancelOrder(final String orderNo, final String partnerOrderNo, final String reason,
                                                             final Response.Listener<CancelFeeResponse> listener,
                                                             final Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/cancelOrder");
        params.put("orderNo", orderNo);
        params.put("reason", reason);
        params.put("partnerOrderNo", partnerOrderNo);

        GsonRequest<CancelFeeResponse> request = new GsonRequest<CancelFeeResponse>(Request.Method.POST, CancelFeeResponse.class, params,
                listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    public static GsonRequest<BaseResponse> evaluateDriver(final String orderNo, final String partnerOrderNo, String memo, int score, String driverId,
                                                           final Response.Listener<BaseResponse> listener,
                                                           final Response.ErrorListener errorListener) {
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/evaluateDriver");
        params.put("orderNo", orderNo);
        params.put("memo", memo);
        // The score is sent as decimal text, e.g. 5 becomes "5".
        params.put("evaluateScore", String.valueOf(score));
        params.put("partnerOrderNo", partnerOrderNo);
        params.put("driverId", driverId);

        GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(Request.Method.POST, BaseResponse.class, params,
                listener, errorListener);

        queue.add(request, errorListener);
        return request;
    }

    /**
     * 进行中订单列表，未登录时不请求
     */
    public static void getProgressOrder(int pageNo, int pageSize, Response.Listener<OrderListResponse> listener, Response.ErrorListener errorListener) {
        // When nobody is logged in the call returns at once and neither listener is ever called,
        // so callers get no reply at all.
        if (!UserSession.isLoggedIn()) {
            return;
        }

        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "partner/api/sqyc/getProgressOrder");
        // Paging values are sent as text; the server decides how they are interpreted.
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));

        // A logged-in session with no user info sends the request without a phone parameter.
        if (UserSession.getUserInfo() != null) {
            params.put("phone", UserSession.getUserInfo().phone);
        }

        GsonRequest request = new GsonRequest<>(Request.Method.POST,
                OrderListResponse.class, params, listener, errorListener);

        queue.add(request, errorListener);
    }
}
