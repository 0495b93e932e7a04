/*
 * Static helpers that build parameter maps for order fee, cost estimate, booking confirm, order
 * history, timed-package, car-wash search and payment calls, then send them over Volley. There are
 * two paths. Most fee and estimate calls wrap the map in a RequestHandle, built with the shared
 * typeConfig parser for the answers that contain nested list types, and deliver a typed result to
 * a ResponseListener. The history calls and three of the c.costestimate calls build a JsonRequest,
 * add it to the shared RequestQueue and answer raw JSON through Volley listeners. Most methods
 * first check the session token and required ids and silently skip the request, returning null
 * where a handle or request is returned. confirmEstimateBooking also records its parameters in
 * AppState before sending.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.parser.ResponseParser;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.module.payresult.PayStatusResponse;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.EstimateModel;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.model.beans.OrderFeeDetail;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.ui.packagetime.OrderTimeResponse;
import cn.obbetor.android.client.module.order.ui.packagetime.PackageDetail;
import cn.obbetor.android.client.module.order.ui.packagetime.ShopInfo;
import cn.obbetor.android.client.module.order.ui.packagetime.StartAddress;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderApi2 extends BaseRequest {
    private static StringBuffer    buffer     = new StringBuffer();
    /**
     * Shared parser configuration, created once per class load. It lists the generic and nested
     * types that fee and estimate answers carry: a List of FeeItem, a List of EstimateCost,
     * CouponResponse and TipInfo. Every typeConfig-based call calls build() on this one instance,
     * so changing the registered types affects all of them at once.
     */
    private static ResponseParser  typeConfig = new ResponseParser(
            TypeUtils.newParameterizedType(
            List.class, OrderDetailBean.FeeItem.class),
            TypeUtils.newParameterizedType(List.class, EstimateCost.class), CouponResponse.class,
            OrderFeeDetail.TipInfo.class);

    /**
     * 获取订单费用
     *
     * @param orderId
     * @param resposeListener
     */
    public static void fetchOrderFeeWithBonus(String orderId, String bonusId,
                                              ResponseListener<OrderFeeDetail> resposeListener) {
        // With no token or no order id, nothing is sent and the listener is never called, so a
        // caller waiting for a callback gets none.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId)) {
            return;
        }
        // Keys and values alternate in createParams, so any new key needs its value right after
        // it. Only this fee variant sends is_update_coupon and bonus_id.
        Map<String, String> params = createParams("method",
                "c.order.fee",//命令字
                "order_id", orderId, //订单id
                "is_need_coupon", 1,//是否需要返回优惠券
                "is_need_tipInfo", 1,//是否需要返回小费信息
                "is_update_coupon", 1,//是否需要更新优惠券
                "bonus_id", bonusId);//优惠券id
        RequestHandle requestHandle = new RequestHandle(typeConfig.build(),
                params);
        // The handle is not returned, so the caller keeps no reference to this request.
        requestHandle.send(OrderFeeDetail.class, resposeListener);
    }
    /**
     * 获取订单费用
     *
     * @param orderId
     * @param resposeListener
     */
    public static RequestHandle fetchOrderFeeRequest(String orderId,
                                                     ResponseListener<OrderFeeDetail> resposeListener) {
        // Unlike fetchOrderFeeWithBonus, this guard returns null, so callers must null-check the
        // handle before using it.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId)) {
            return null;
        }
        // Plain fee query, with no coupon update, tip update, completed-order or pay-by-account
        // flag.
        Map<String, String> params = createParams("method",
                "c.order.fee",//命令字
                "order_id", orderId, //订单id
                "is_need_coupon", 1,//是否需要返回优惠券
                "is_need_tipInfo", 1);//是否需要返回小费信息
        RequestHandle requestHandle = new RequestHandle(typeConfig.build(),
                params);
        requestHandle.send(OrderFeeDetail.class, resposeListener);
        return requestHandle;
    }


    public static void fetchCostEstimate(String orderId, String seq, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        // seq is required as well; if it is empty, the request is dropped and neither listener
        // fires.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(seq)) {
            return;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.costestimate");
        params.put("order_id", orderId);
        params.put("seq", seq);
        // update is 2 here, 1 in fetchCostEstimateByLocation and 0 in fetchCostEstimateDetail.
        // These three c.costestimate calls differ mainly in this flag and in the fields sent with
        // it.
        params.put("update", "2");
        JsonRequest request = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        // The error listener is given both to the request and to the queue's add call.
        requestQueue.add(request, errorListener);
    }

    /**
     * 获取订单费用
     *
     * @param orderId
     * @param tipFee          小费
     * @param resposeListener
     */
    public static void fetchOrderFeeWithTip(String orderId, double tipFee,
                                            ResponseListener<OrderFeeDetail> resposeListener) {
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId)) {
            return;
        }
        // Only this variant sends is_update_tipFee together with the tipFee value passed in; the
        // other fee fields match fetchOrderFeeRequest.
        Map<String, String> params = createParams("method",
                "c.order.fee",//命令字
                "order_id", orderId, //订单id
                "is_need_coupon", 1,//是否需要返回优惠券
                "is_need_tipInfo", 1,//是否需要返回小费信息
                "is_update_tipFee", 1,//是否会更新小费
                "tipFee", tipFee);//小费
        RequestHandle requestHandle = new RequestHandle(typeConfig.build(),
                params);
        requestHandle.send(OrderFeeDetail.class, resposeListener);
    }

    public static RequestHandle fetchCompletedOrderFee(String orderId, ResponseListener<OrderFeeDetail> listener) {
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId)) {
            return null;
        }
        // Apart from completed_order, this is the same map as fetchOrderFeeRequest, and like it
        // this method returns the handle.
        Map<String, String> params = createParams("method",
                "c.order.fee",//命令字
                "order_id", orderId, //订单id
                "is_need_coupon", 1,//是否需要返回优惠券
                "is_need_tipInfo", 1,//是否需要返回小费信息
                "completed_order", 1);//是否是已送达的订单
        RequestHandle requestHandle =
                new RequestHandle(typeConfig.build(),
                        params);
        requestHandle.send(OrderFeeDetail.class, listener);
        return requestHandle;
    }

    /**
     * Builds the c.order.confirm map from trip, coupon, payment and dispatch options and sends it
     * with the shared parser, answering an EstimateModel. There is no token check: only a null
     * start address stops it.
     */
    public static RequestHandle confirmEstimateBooking(int firstForecast, String eventType,
                        int tabId, String business, String subBusiness, String estimateId,
                                                       String perferSub, String selectedSubBusiness,
                                                       AddressInfo2 startAddress, AddressInfo2 endAddress,
                                                       String channel, String bookingTime, String source,
                                                       String bonusSn, String bonusId,
                                                       String notUseBonus, String driverAskList,
                                                       String defaultSubBusiness,
                                                       double longDistanceAdjustFee,
                                                       boolean cashOnly, String phoneNumber,
                                                       int payType,int driverNum,int useRoutePlan,String routePlanId,
                                                       final boolean isForPreferSubRequest,
                                                       ResponseListener<EstimateModel> listener) {
        // Callers get null here and no listener call.
        if (startAddress == null) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "c.order.confirm");
        // 是否首次预估
        params.put("first_forecast", firstForecast+"");
        params.put("event_type", eventType);
        params.put("tab_id", "" + tabId);
        params.put("business",business);
        if (!TextUtils.isEmpty(perferSub)) {
            params.put("sys_default_sub_business", perferSub);
        }
        if (!TextUtils.isEmpty(estimateId)) {
            params.put("estimate_id", estimateId);
        }
        // dispatch_failed mirrors the flag: true sends 1, false sends 0.
        params.put("dispatch_failed", isForPreferSubRequest ? "1" : "0");

        params.put("origin", "30100");
        // 开始坐标
        params.put("start_lat", String.valueOf(startAddress.latitude));
        params.put("start_lng", String.valueOf(startAddress.longitude));
        if (!TextUtils.isEmpty(startAddress.poiFrom)) {
            params.put("start_poifrom", startAddress.poiFrom);
        }
        // 结束坐标
        if (endAddress != null) {
            params.put("end_lat", String.valueOf(endAddress.latitude));
            params.put("end_lng", String.valueOf(endAddress.longitude));
            if (!TextUtils.isEmpty(endAddress.poiFrom)) {
                params.put("end_poifrom", endAddress.poiFrom);
            }
        }
        // 是否使用了路线规划
        params.put("app_use_route_plan", useRoutePlan + "");
        if (!TextUtils.isEmpty(routePlanId)) {
            // 路线规划id
            params.put("route_plan", routePlanId);
        }
        // This tag labels the coordinates under gps_type. fetchCarWashList sends a different value
        // under the key gpsType, so the two paths label their coordinates differently.
        params.put("gps_type", "baidu");
        // 表明本接口的来源
        params.put("source", source == null ? "" : source);
        // 橙券code
        if (!TextUtils.isEmpty(bonusSn)) {
            params.put("bonus_sn", bonusSn);
        }
        // 橙券id
        if (!TextUtils.isEmpty(bonusId)) {
            params.put("bonus_id", bonusId);
        }
        // 是否不使用橙券
        params.put("not_use_bonus", notUseBonus);

        if (!TextUtils.isEmpty(driverAskList)) {
            params.put("driver_ask_list", driverAskList);

        }

        if (!TextUtils.isEmpty(defaultSubBusiness)) {
            params.put("default_sub_business", defaultSubBusiness);
        }
        // cashOnly becomes 1 or 0.
        params.put("cash_only", cashOnly ? "1" : "0");
        params.put("long_distance_adjust_fee", String.valueOf(longDistanceAdjustFee));
        // Always 0 here, whereas fetchCostEstimateByLocation takes normal_price_included from a
        // caller flag.
        params.put("normal_price_included", "0");

        params.put("channel", TextUtils.isEmpty(channel) ? "" : channel);
        if (!TextUtils.isEmpty(bookingTime)) {
            params.put("booking_time", bookingTime);
        }
        // 起点没有城市id时使用默认城市id
        String cityId = AppGlobals.priceApi.getCityId();
        if (startAddress.cityId != null) {
            cityId = startAddress.cityId;
        }
        params.put("city_id", cityId);
        // Null city and place names are sent as empty strings, so these keys are always present
        // for the start address.
        params.put("city_from", startAddress.getCityName() == null ? "" : startAddress.getCityName());

        params.put("address_from", startAddress.getName() == null ? "" : startAddress.getName());
        if (endAddress != null) {
            params.put("city_to", endAddress.getCityName() == null ? "" : endAddress.getCityName());
            params.put("address_to", (endAddress.getName() != null ? endAddress.getName() : ""));
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            params.put("contact_phone", phoneNumber);
        }
        // A payType of 0 is sent as 1. Any other value passes unchanged, so 3 is sent as 3.
        params.put("pay_type", "" + (payType == 0 ? 1 : payType));
        //预约司机数量
        params.put("driver_num",""+driverNum);

        // Logs the whole map at debug level, including contact_phone when it is set.
        Logger.d("estimateCostBeforeBooking", "params:" + params);
        // Params are cached before execute, so AppState.estimateParamJson holds them even if the
        // request then fails.
        cacheRequestParams(params);
        // The handle is built only after the parameters are cached, so the cache matches exactly
        // what is sent.
        RequestHandle requestHandle = new RequestHandle(typeConfig.build(),
                params);
        requestHandle.send(EstimateModel.class, listener);
        return requestHandle;
    }

    /**
     * Serialises the map with the app-wide Gson and overwrites AppState.estimateParamJson, so only
     * the most recent confirm's parameters are kept.
     */
    private static void cacheRequestParams(Map<String, String> params) {
        AppState.estimateParamJson = AppGlobals.gson.toJson(params);
    }

    public static void fetchCostEstimateByLocation(String orderId, AddressInfo2 startAddr,
                          AddressInfo2 endParams, String channel, String source, String longDistanceAdjustFee,
                          boolean normalPriceIncluded, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Both addresses are required here, unlike confirmEstimateBooking, where the end address
        // is optional.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId) || startAddr == null
                || endParams == null) {
            return;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.costestimate");
        params.put("start_lat", String.valueOf(startAddr.latitude));
        params.put("start_lng", String.valueOf(startAddr.longitude));
        params.put("end_lat", String.valueOf(endParams.latitude));
        params.put("end_lng", String.valueOf(endParams.longitude));
        params.put("gps_type", "baidu");
        params.put("order_id", orderId);
        params.put("update", "1");
        // source is not defaulted here, so a null value is stored as null rather than an empty
        // string.
        params.put("source", source);
        // The adjustment fee arrives as a String and is left out when empty.
        // confirmEstimateBooking always sends its double value instead.
        if (!TextUtils.isEmpty(longDistanceAdjustFee)) {
            params.put("long_distance_adjust_fee", longDistanceAdjustFee);
        }
        params.put("normal_price_included", normalPriceIncluded ? "1" : "0");
        params.put("channel", TextUtils.isEmpty(channel) ? "" : channel);
        // A missing city id is sent as an empty string, with no fallback to the global city id.
        String cityId = startAddr.cityId;
        params.put("city_id", cityId == null ? "" : cityId);
        params.put("city_from", startAddr.getCityName() == null ? "" : startAddr.getCityName());
        params.put("city_to", endParams.getCityName() == null ? "" : endParams.getCityName());
        params.put("address_from", startAddr.getName() == null ? "" : startAddr.getName());
        params.put("address_to", endParams.getName() == null ? "" : endParams.getName());
        JsonRequest request = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        requestQueue.add(request, errorListener);
    }

    public static JsonRequest fetchCostEstimateDetail(String orderId, String channel, String source, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        // Returns the JsonRequest so the caller can keep or cancel it, or null when the guard
        // fails.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.costestimate");
        params.put("order_id", orderId);
        // update 0 sends only the order id, channel and source, with no coordinates.
        params.put("update", "0");
        params.put("channel", TextUtils.isEmpty(channel) ? "" : channel);
        params.put("source", TextUtils.isEmpty(source) ? "" : source);

        JsonRequest request = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 删除订单
     *
     * @param orderId
     * @param listener
     * @param errorListener
     */
    public static JsonRequest deleteOrderHistory(String orderId, String sequence,
                 Listener<JSONObject> listener, ErrorListener errorListener) {
        // Only the token is checked; orderId and sequence go into the map exactly as given.
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.history.delete");
        params.put("orderId", orderId);
        params.put("history_id", sequence);
        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);
        // Volley's DefaultRetryPolicy here allows one retry. The first attempt waits 20000 ms, and
        // with a multiplier of 1.0 the retry's timeout grows by 100 percent to 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        requestQueue.add(request, errorListener);
        return request;
    }

    public static JsonRequest fetchOrderHistoryDetail(String orderId, Listener<JSONObject> listener,
                                                      ErrorListener errorListener) {
        // The detail is requested only with a token and a non-empty order id; otherwise null is
        // returned.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.history.detail");
        params.put("order_id", orderId);

        JsonRequest request = new JsonRequest(Method.POST, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }

    public static JsonRequest fetchOrderHistoryList(int pageNo, int pageSize,
                                Listener<JSONObject> listener, ErrorListener errorListener) {
        // pageNo 0 with pageSize 20 passes the guard. A negative pageNo or a pageSize of 0 returns
        // null without sending anything.
        if (TextUtils.isEmpty(UserSession.getToken()) || pageNo < 0 || pageSize <= 0) {
            return null;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.history.list");
        // Both paging values are sent as decimal strings, unchanged.
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));

        JsonRequest request = new JsonRequest(Method.POST, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }

    public static RequestHandle fetchPackageTimeOrderTime(String cityId, String business,
                                                          String sub, String channel,
                                                      ResponseListener<OrderTimeResponse> listener) {
        // Only the token is checked; cityId, business, sub and channel go into the map without
        // emptiness checks.
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }
        Map<String, String> params = createParams("method",
                "c.time_charge.order_time",//命令字
                "city_id", cityId, //城市id
                "business",business,
                "sub_business",sub,
                "channel",channel);
        RequestHandle requestHandle = new RequestHandle(typeConfig.build(),
                params);
        // The answer is parsed as OrderTimeResponse through the shared typeConfig.
        requestHandle.send(OrderTimeResponse.class, listener);
        return requestHandle;
    }

    /**
     * 计时服务后，请求总价
     * @param startAddress
     * @param shopInfo 门店信息，有门店类型时需要
     * @param estimateId
     * @param channel
     * @param listener
     * @return
     */
    public static RequestHandle fetchPackageFeeEstimate(AddressInfo2 startAddress, ShopInfo shopInfo,
                                                             String estimateId, String business,
                                                        String subbusiness, String channel,
                                                        String packageId, long fetchStartServiceTime,
                                                        int serviceType, int travelType, String endCityId,
                                                        String endAddress,
                                                        ResponseListener<PackageDetail> listener) {
        // There is no token check; a null start address alone returns null.
        if (startAddress == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "c.time_charge.fee_estimate");
        params.put("business", business);
        params.put("sub_business", subbusiness);
        // channel is stored even when null, unlike the costestimate calls that replace an empty
        // channel with an empty string.
        params.put("channel", channel);
        if (!TextUtils.isEmpty(packageId)) {
            params.put("package_id", packageId);
        }
        // The long start time is sent in decimal form, so 12345 becomes the string 12345.
        params.put("start_time", "" + fetchStartServiceTime);
        params.put("service_type", "" + serviceType);
        // travel_type is sent only for serviceType 2; for any other type, travelType is ignored.
        if (serviceType == 2) {
            params.put("travel_type", "" + travelType);
        }

        params.put("start_lat", String.valueOf(startAddress.latitude));
        params.put("start_lng", String.valueOf(startAddress.longitude));
        if (!TextUtils.isEmpty(estimateId)) {
            params.put("estimate_id", estimateId);
        }

        // End coordinates come only from shopInfo. Without a shop, the request has a start point
        // and, optionally, end_address and end_city_id, but no end coordinates.
        if (shopInfo != null) {
            params.put("end_lat", String.valueOf(shopInfo.latitude));
            params.put("end_lng", String.valueOf(shopInfo.longitude));
            if (!TextUtils.isEmpty(shopInfo.shopCode)) {
                params.put("shop_code", shopInfo.shopCode);
            }
            if (!TextUtils.isEmpty(shopInfo.name)) {
                params.put("shop_name", shopInfo.name);
            }
        }


        // start_address is stored even when the address text is null, while end_address is left
        // out when empty.
        params.put("start_address", startAddress.address);
        if (!TextUtils.isEmpty(endAddress)) {
            params.put("end_address", endAddress);
        }


        params.put("gps_type", "baidu");
        // The start city id is taken straight from the address, without the global fallback that
        // confirmEstimateBooking applies.
        params.put("start_city_id", startAddress.cityId);
        if (!TextUtils.isEmpty(endCityId)) {
            params.put("end_city_id", endCityId);
        }
        // Logs the full map at debug level before sending.
        Logger.d("package estimateCostBeforeBooking", "params:" + params);
        RequestHandle requestHandle = new RequestHandle(typeConfig.build(),
                params);
        requestHandle.send(PackageDetail.class, listener);
        return requestHandle;
    }

    /**
     * 关键词获取搜索洗车点
     * @param address
     * @param key
     * @param poiType
     * @param listener
     * @return
     */
    public static RequestHandle fetchCarWashList(StartAddress address, String key,
                                                 String poiType,
                                                 int pageSize,
                                                 int pageNum,
                                                 ResponseListener<List<ShopInfo>> listener) {
        // No guard runs here, and address fields are read directly, so address must be non-null.
        Map<String, String> params = new HashMap<>();
        params.put("method","c.time_charge.car_wash_list");
        // The keyword is sent only when non-empty, while poiType is always stored as given.
        if (!TextUtils.isEmpty(key))
            params.put("keyword", key);
        params.put("poiType", poiType);
        params.put("longitude", "" + address.longitude);
        params.put("latitude", "" + address.latitude);
        // The key is gpsType here, not gps_type as in the other calls.
        params.put("gpsType", "gaode");
        params.put("service","open");
        params.put("pageSize", ""+pageSize);
        params.put("pageNum", ""+pageNum);
        params.put("city", address.city);

        // Built without typeConfig; the answer type, a List of ShopInfo, is passed to send
        // instead.
        RequestHandle request = new RequestHandle(params);
        request.send(TypeUtils.newParameterizedType(List.class, ShopInfo.class), listener);
        return request;
    }

    /** The pay state of an order (common.pay.unified_query): status 2 paid, 1 queued. */
    public static RequestHandle queryPayStatus(String orderId, ResponseListener<PayStatusResponse> listener) {
        // No token or id check runs, so an empty orderId is still sent.
        RequestHandle requestHandle = new RequestHandle(createParams("method", "common.pay.unified_query", "order_id", orderId));
        requestHandle.send(PayStatusResponse.class, listener);
        return requestHandle;
    }

    /** Pays the order from the account balance (c.order.fee with pay_by_account); answers the fee detail. */
    public static RequestHandle payByAccount(String orderId, ResponseListener<OrderFeeDetail> listener) {
        // Same c.order.fee map as fetchOrderFeeRequest with pay_by_account added, parsed with the
        // shared typeConfig into an OrderFeeDetail.
        RequestHandle requestHandle = new RequestHandle(typeConfig.build(), createParams("method", "c.order.fee",
                "order_id", orderId, "is_need_coupon", 1, "is_need_tipInfo", 1, "pay_by_account", 1));
        requestHandle.send(OrderFeeDetail.class, listener);
        return requestHandle;
    }

    /**
     * c.costestimate for a trip before ordering: startTime in seconds, subsidy the nearby subsidy; the
     * listener gets the whole JSON answer, any failure goes to errorListener.
     */
    public static RequestHandle estimateCost(AddressInfo2 start, AddressInfo2 end, String carType, String startTime,
                                             String cityId, String couponCode, double subsidy, boolean female,
                                             final Response.Listener listener, final Response.ErrorListener errorListener) {
        // There is no guard, so nullable arguments go straight into createParams. female true is
        // sent as 1 and false as 0, and subsidy is passed as its double value.
        Map<String, String> params = createParams("method", "c.costestimate", "gps_type", "baidu",
                "car_type", carType, "start_time", startTime, "city_id", cityId, "bonus_sn", couponCode,
                "subsidy", subsidy, "female", female ? "1" : "0");
        // Start and end coordinates are each optional; a null address just leaves out its two
        // keys.
        if (start != null) {
            params.put("start_lat", String.valueOf(start.latitude));
            params.put("start_lng", String.valueOf(start.longitude));
        }
        if (end != null) {
            params.put("end_lat", String.valueOf(end.latitude));
            params.put("end_lng", String.valueOf(end.longitude));
        }
        // Built without typeConfig, since the answer is read as a plain JSONObject.
        RequestHandle requestHandle = new RequestHandle(params);
        // Adapts the handle's typed callbacks to Volley listeners, so callers get the whole
        // JSONObject through Response.Listener.
        requestHandle.send(JSONObject.class, "", new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(RequestHandle handle, JSONObject result) {
                // A null listener means a successful answer is dropped without error.
                if (listener != null) {
                    listener.onResponse(result);
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                // A null error listener means failures are dropped without notice.
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
        return requestHandle;
    }
}
