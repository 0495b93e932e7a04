/*
 * Builds and sends the order calls of the client: submitting orders, polling an order and its
 * driver, reading details, trajectories and cancel fees, cancelling, and changing a running order.
 * Each public method puts a "method" name and its fields into a string map, then sends it through
 * a RequestHandle, a GsonRequest on RequestManager's queue, ApiClient or ApiCalls, and reports
 * back through a listener or callback. The submit paths also read static state held elsewhere:
 * CouponManager's coupon lists, AppState.dynamicFeeInfo, SpecialEstimateView.isRouteWithFlag,
 * SubmitNeedEndAddressView.currentBonusInfo, SubmitOrderPresenter.cachedStartAddress and
 * LocationManager2's addresses. That state must therefore be set before a submit is made. Before
 * sending, each submit builds a local OrderInfo2. On success it fills in the server's times and
 * numbers, marks the used coupons and calls back with code 0. Failures go through
 * notifyVolleyError or notifyMultiVolleyError.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.model.CancelOrderInfo;
import cn.obbetor.android.client.order.model.OrderStatusInfo;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.parser.ResponseParser;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.CouponKey;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.module.shouqi.api.response.CancelFeeResponse;
import cn.obbetor.android.client.order.response.BookingInfo;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.DriverBookingList;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.order.response.OrderPollingData;
import cn.obbetor.android.client.order.response.OrderPollingResponse;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.order.response.OrderStateEntry;
import cn.obbetor.android.client.order.response.OrdersResponse;
import cn.obbetor.android.client.order.response.PollDispatchInfo;
import cn.obbetor.android.client.order.response.PollingResponse;
import cn.obbetor.android.client.constants.UpdateAction;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.data.api.ApiCalls;
import cn.obbetor.android.client.model.order.BookingsResult;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.callback.OrderSubmitCallback;
import cn.obbetor.android.client.module.order.data.BaseSubmitOrderReqModel;
import cn.obbetor.android.client.module.order.data.PackageOrderInfo;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.data.SubmitByDriverReqModel;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCouponView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderPresenter;
import cn.obbetor.android.client.order.booking.OrderInfo2;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.daijia.DrawerResponse;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.TypeUtils;
import cn.obbetor.android.client.util.UdidManager;
import cn.obbetor.android.client.util.ListenerUtil.SubmitResultCallback;

import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.EDJFemaleCancelFeeResponse;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.model.beans.OrderFee;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.model.net.EstimateParam;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action6;

/**
 * Holds only static methods and state, so it is never instantiated for its behaviour. createParams
 * and the method constants ORDER_MULTI, ORDER_CONFIRM, ORDER_CANCEL_FEE, PROGRESS_ORDER_LIST and
 * CONFIG_SAVE_HABIT are not declared here, so they come from BaseRequest or ApiMethods.
 */
public class OrderApi extends BaseRequest implements ApiMethods {

    /**
     * Keeps the single and multi type codes as plain strings rather than OrderType values. The
     * same "1"/"2" values also appear as literals in the type field of the single-driver
     * createOrder.
     */
    public static class OrderConstants {

        public static final String TYPE_SINGLE = "1";
        public static final String TYPE_MULTI = "2";

    }

    /**
     * These are the values for the action parameter of createOrder and submit. confirmAction is
     * used for the first attempt and doAction once the user goes on after a warning. Both fields
     * are public and non-final, so any caller can reassign them for every later request.
     */
    public static String confirmAction = "confirm";
    public static String doAction = "do";

    /**
     * Every successful multi submit, from either submitMultiOrder or submitMultiOrderWithBonus,
     * overwrites this with the response's "message", so it holds the last such message. It becomes
     * "" when the response has no message, because optString returns "" for a missing key.
     */
    private static String lastMessage;

    // gateway config with the response types it parses
    private static ResponseParser gatewayUrls = new ResponseParser(
            TypeUtils.newParameterizedType(List.class, BookingInfo.class),
            TypeUtils.newParameterizedType(List.class, BookingInfo.FeeItem.class),
            TypeUtils.newParameterizedType(List.class, OrderItem.class),
            TypeUtils.newParameterizedType(List.class, OrderStateEntry.class),
            TypeUtils.newParameterizedType(List.class, String.class),
            TypeUtils.newParameterizedType(List.class, OrderTraceResponse.class),
            TypeUtils.newParameterizedType(List.class, OrderDetailBean.FeeItem.class),
            AddressInfo2.class,
            OrderItem.ActivityInfo2.class,
            CouponResponse.class,
            OrderFee.class,
            Coordinate.class,
            OrderStatesInfo.class
    );

    /**
     * Used when the submit response's data object has no "timeout" entry, or one that cannot be
     * read as an int; optInt then returns this default. The value is in seconds and is stored on
     * the OrderInfo2 through setTimeout.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 90;

    /**
     * 从用户实际选择状态来取
     */
    private static boolean needsCouponSelection() {
        // This is false only when coupons exist but none is selected; otherwise it is true. For
        // example, 3 available and 0 selected gives false; 3 available and 1 selected gives true;
        // 0 available gives true because the second test passes. It feeds hasSpecialOrCouponBlock,
        // whose result becomes model.isUseCoupon.
        return (!CouponManager.getInstance().getSelectedCoupons().isEmpty()) || (CouponManager.getInstance().getCoupons().size() == 0);
    }

    /**
     * Sends c.progress_order.change_info for one order through the URL that gatewayUrls builds.
     * The answer reaches the listener as a ChangeInfoResponse. The handle is returned so the
     * caller can hold on to the request it started.
     */
    public static RequestHandle getOrderChangeInfo(String orderId, ResponseListener<ChangeInfoResponse> listener) {
        Map<String, String> params = createParams("method", "c.progress_order.change_info",
                "order_id", orderId);
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(ChangeInfoResponse.class, listener);
        return requestHandle;
    }

    /**
     * Same pattern as getOrderChangeInfo, but keyed by dialog_id and read as a plain BaseResponse.
     * The request is sent before the method returns, so the listener may fire at any time
     * afterwards.
     */
    public static RequestHandle getReceiptDialog(String dialogId, ResponseListener<BaseResponse> listener) {
        Map<String, String> params = createParams("method", "c.progress_order.dialog_receipt",
                "dialog_id", dialogId);
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(BaseResponse.class, listener);
        return requestHandle;
    }

    /**
     * There are three reasons to treat coupons as in use: a special-price booking type, source
     * "170", or the selection state from needsCouponSelection. submitMultiOrder stores the result
     * in model.isUseCoupon, and only then are bonus_sn and bonus_id copied into the request.
     */
    private static boolean hasSpecialOrCouponBlock(SubmitMultiReqModel model) {
        return OrderType.SpecialPrice.getCode().equals(model.bookingType.getCode())
                || "170".equals(model.source)
                || needsCouponSelection();
    }

    /**
     * Returns "" for a special-price booking or source "170", and also when the order is cash-paid
     * for someone other than the user. Otherwise it returns the model's coupon ids joined with
     * commas. The special-price and source tests come first, so they win even for a non-cash order
     * placed for oneself.
     */
    private static String joinFilteredCouponIds(SubmitMultiReqModel model) {
        if (OrderType.SpecialPrice.getCode().equals(model.bookingType.getCode())
                || "170".equals(model.source)) {
            return "";
        }
        if (model.isCashPay && !model.isMySelf) {
            return "";
        }
        return CouponManager.joinIds(model.coupons, ",");
    }

    /**
     * The preference key gets the user id appended when a user with a non-empty id is logged in;
     * otherwise the bare prefix is used. For example, user id "42" gives "sp_discount_order42".
     * The value is written asynchronously with apply(), and the key scheme matches
     * saveSpDiscountFlag.
     */
    private static void saveSpDiscountFlagCopy(boolean enabled) {
        UserInfo userInfo = UserSession.getUserInfo();
        String key = userInfo != null && !TextUtils.isEmpty(userInfo.userId)
                ? "sp_discount_order" + userInfo.userId : "sp_discount_order";
        AppGlobals.appConfigPrefs.edit().putBoolean(key, enabled).apply();
    }

    /**
     * Gives "1" only when coupons are available and none counts as selected; special-price
     * bookings and source "170" always give "0". A selection is treated as empty while
     * SubmitOrderCouponView.couponHintText still equals the literal checked here. For example, 2
     * available, 1 selected and that hint showing gives "1"; with a different hint the result is
     * "0".
     */
    private static String getCouponStatusFlag(BaseSubmitOrderReqModel model) {
        if (OrderType.SpecialPrice.getCode().equals(model.bookingType.getCode()) || "170".equals(model.source)) {
            return "0";
        }
        List<CouponResponse> availableCoupons = CouponManager.getInstance().getCoupons();
        List<CouponResponse> selectedCoupons = CouponManager.getInstance().getSelectedCoupons();
        int selectedSize = selectedCoupons.size();
        if (selectedSize > 0 && SubmitOrderCouponView.couponHintText.equals("请选择代驾券")) {
            selectedSize = 0;
        }
        if (availableCoupons.size() > 0 && selectedSize == 0) {
            return "1";
        }
        return "0";
    }

    /**
     * Copies every entry of value into params and returns the same params object, not a copy.
     * Entries from value replace keys already in params. For example, an otherParams "type"
     * replaces the "type" that submitMultiOrder set from model.channel.
     */
    private static Map<String, String> mergeParams(HashMap<String, String> value, Map<String, String> params) {
        for (String key : value.keySet()) {
            params.put(key, value.get(key));
        }
        return params;
    }

    /**
     * 生成订单
     */
    public static void submitMultiOrder(SubmitMultiReqModel model, EstimateCost e,
                                        HashMap<String, String> otherParams,
                                        PackageOrderInfo packageOrderInfo,
                                        final Action6<Integer, String, String, OrderInfo2, String, JSONObject> action) {

        // Submits a c.order.multi order from the model. It adds the estimate, package, location,
        // coupon and shared-state fields, then answers through action with (code, bookingId,
        // matchId, orderInfo, message, raw response). isUseCoupon is recomputed here on every
        // call, so any value the caller set beforehand is replaced.
        model.isUseCoupon = hasSpecialOrCouponBlock(model);
        // Turns an empty coupon list into null. The success handler's markCouponUsed loop then
        // skips it, and buildMultiOrderInfo receives null rather than an empty list.
        model.coupons = model.hasCoupons() ? model.coupons : null;
        joinFilteredCouponIds(model);

        // The arguments alternate between key and value. sure_submit and booking_time start at
        // "0"; booking_time is replaced later when package info is given. The three dynamic-fee
        // fields come from AppState.dynamicFeeInfo only when it exists and the source is not
        // "170"; otherwise they are zeros. "type" carries model.channel, not the booking type
        // code.
        Map<String, String> params = createParams("method", "c.order.multi",
                "number", model.number,
                "sure_submit", "0",
                "contact_type", model.contactMode,
                "customer_phones", model.customerPhones,
                "contact_phone", model.phone,
                "contact_name", model.phoneName,
                "business", model.business,
                "sub_business", model.subBusiness,
                "estimate_ids", model.estimateIds,
                "origin", "30100",
                "fashion", "0",
                "address", model.startAddress == null ? "" : model.startAddress.getName(),
                "dynamic_fee", AppState.dynamicFeeInfo != null && !"170".equals(model.source) ? AppState.dynamicFeeInfo.getFeeValue() : 0,
                "dynamic_rate", AppState.dynamicFeeInfo != null && !"170".equals(model.source) ? AppState.dynamicFeeInfo.rate : 0.0,
                "fee_max", AppState.dynamicFeeInfo != null && !"170".equals(model.source) ? AppState.dynamicFeeInfo.rateMaxFee : 0.0,
                "gps_type", "baidu",
                "type", model.channel,
                "source", model.source,
                "booking_time", "0",
                "cash_only", model.payType,
                "customer_level_black", model.customerLevelBlack
        );

        // The estimate is sent only when an end address is also present, so an estimate without a
        // destination is dropped. For a special-price order with a deduction, the fee sent is
        // realFee instead of fee. For example, fee 80, deduction 10 and realFee 70 give
        // estimate_fee "70"; any other booking type sends "80".
        if (e != null && model.endAddress != null) {

            params.put("estimate_id", e.seq);
            String moneyFee = String.valueOf(e.fee);

            if (OrderType.SpecialPrice.getCode().equals(model.bookingType.getCode()) && e.getDeductMoney() > 0) {
                moneyFee = String.valueOf(e.realFee);
            }
            params.put("estimate_fee", moneyFee);

            params.put("estimate_distance", e.distance);

            if (!TextUtils.isEmpty(e.equity_id)) {
                params.put("equity_id", e.equity_id);
            }
        }
        // Package info runs after the estimate block, so its non-empty seq replaces estimate_id.
        // travel_type, service_type and package_id are sent only for channel "01050". booking_time
        // always takes the package value. The destination_address set here is overwritten further
        // down whenever model.endAddress is present.
        if (packageOrderInfo != null) {
            if (!TextUtils.isEmpty(packageOrderInfo.seq)) {
                params.put("estimate_id", packageOrderInfo.seq);
            }
            if (!TextUtils.isEmpty(model.channel)) {
                if ("01050".equals(model.channel)) {
                    params.put("travel_type", packageOrderInfo.travelType + "");
                    params.put("service_type", packageOrderInfo.serviceType + "");
                    params.put("package_id", packageOrderInfo.packageId);
                }
            }
            if (!TextUtils.isEmpty(packageOrderInfo.destinationCityId)) {
                params.put("destination_city_id", packageOrderInfo.destinationCityId);
            }
            params.put("booking_time", packageOrderInfo.bookingTime + "");
            if (!TextUtils.isEmpty(packageOrderInfo.destAddressCity)) {
                params.put("destination_address", packageOrderInfo.destAddressCity);
            }

        }

        //记录poiFrom parameter
        if (model.startAddress != null && !TextUtils.isEmpty(model.startAddress.poiFrom)) {
            params.put("start_poifrom", model.startAddress.poiFrom);
        }
        if (model.endAddress != null && !TextUtils.isEmpty(model.endAddress.poiFrom)) {
            params.put("end_poifrom", model.endAddress.poiFrom);
        }

        // The two bonus flags always carry opposite values, and both come from the static
        // SpecialEstimateView.isRouteWithFlag. For example, true gives donot_use_bonus "1" and
        // is_use_bonus "0".
        params.put("donot_use_bonus", SpecialEstimateView.isRouteWithFlag ? "1" : "0");
        params.put("is_use_bonus", SpecialEstimateView.isRouteWithFlag ? "0" : "1");

        // Adds the "enlog" field only when coupons are loaded and CouponManager has a non-empty
        // key list; otherwise the request has no enlog entry.
        putEnlog(params);

        // seq is sent only for a one-driver order that has both a non-empty seq and an end
        // address. A multi-driver order never carries it.
        if (model.number == 1 && !TextUtils.isEmpty(model.seq) && model.endAddress != null) {
            params.put("seq", model.seq);
        }

        // customer_lat and customer_lng give the device's own location from LocationManager2,
        // which can differ from the pickup point sent as lat/lng below. Both fields are left out
        // when no location is known.
        AddressInfo2 ll = LocationManager2.getInstance().getLocationAddress();
        if (ll != null) {
            params.put("customer_lat", String.valueOf(ll.latitude));
            params.put("customer_lng", String.valueOf(ll.longitude));
        }

        // The pickup coordinates are taken from the first source that exists. With package info,
        // that is model.startAddress. Otherwise it is SubmitOrderPresenter.cachedStartAddress,
        // then LocationManager2's map address. If none of these exists, the request has no lat/lng
        // at all.
        if (packageOrderInfo != null) {
            if (model.startAddress != null) {
                params.put("lat", String.valueOf(model.startAddress.latitude));
                params.put("lng", String.valueOf(model.startAddress.longitude));
            }
        } else {
            if (SubmitOrderPresenter.cachedStartAddress != null) {
                params.put("lat", String.valueOf(SubmitOrderPresenter.cachedStartAddress.latitude));
                params.put("lng", String.valueOf(SubmitOrderPresenter.cachedStartAddress.longitude));
            } else {
                AddressInfo2 l = LocationManager2.getInstance().getMapAddress();
                if (l != null) {
                    params.put("lat", String.valueOf(l.latitude));
                    params.put("lng", String.valueOf(l.longitude));
                }
            }
        }

        // The destination coordinates and name come from model.endAddress. A null name is sent as
        // "". This replaces any destination_address that the package block set earlier.
        if (model.endAddress != null) {
            params.put("destination_lat", String.valueOf(model.endAddress.latitude));
            params.put("destination_lng", String.valueOf(model.endAddress.longitude));
            String address = model.endAddress.getName();
            if (address == null) {
                address = "";
            }
            params.put("destination_address", address);
        }


        // The bonus serial and id come from the static SubmitNeedEndAddressView.currentBonusInfo,
        // and only when isUseCoupon was set above. Either field is skipped when it is empty.
        if (model.isUseCoupon && SubmitNeedEndAddressView.currentBonusInfo != null) {
            if (!TextUtils.isEmpty(SubmitNeedEndAddressView.currentBonusInfo.bonus_sn)) {
                params.put("bonus_sn", SubmitNeedEndAddressView.currentBonusInfo.bonus_sn);
            }
            if (!TextUtils.isEmpty(SubmitNeedEndAddressView.currentBonusInfo.bonus_id)) {
                params.put("bonus_id", SubmitNeedEndAddressView.currentBonusInfo.bonus_id);
            }
        }

        if (!TextUtils.isEmpty(AppState.estimateParamJson)) {
            EstimateParam cachedParam = AppGlobals.gson.fromJson(AppState.estimateParamJson, EstimateParam.class);
            cachedParam.donot_use_bonus = params.get("donot_use_bonus");
        }

        // The OrderInfo2 is built before sending so that the success listener can complete it with
        // server data. For a special-price booking, the discount flag is saved before the request
        // goes out, so it stays set even when the submit fails.
        final OrderInfo2 orderInfo = buildMultiOrderInfo(model, e);
        if (OrderType.SpecialPrice.getCode().equals(model.bookingType.getCode())) {
            saveSpDiscountFlag(true);
        }

        RequestHandle requestHandle;

        // With extra parameters, they are merged over the built ones. A non-empty "type" among
        // them also switches the local order's type through OrderType.fromCode. Otherwise only the
        // built map is sent.
        if (otherParams != null && !otherParams.isEmpty()) {
            requestHandle = new RequestHandle(mergeParams(otherParams, params));
            if (!TextUtils.isEmpty(otherParams.get("type"))) {
                orderInfo.setOrderType(OrderType.fromCode(otherParams.get("type")));
            }
        } else {
            requestHandle = new RequestHandle(params);
        }
        requestHandle.send(JSONObject.class,
                "",
                new ResponseListener<JSONObject>() {

                    @Override
                    public void onSuccess(RequestHandle requestHandle, JSONObject data) {

                        // When action is null the response is ignored completely: no toast is
                        // shown and no coupon is marked used.
                        if (action == null) {
                            return;
                        }

                        // bookingId and matchId stay null only when the response has no "data"
                        // object. When "data" exists, optString turns a missing key into ""
                        // instead.
                        JSONObject baseJson = data.optJSONObject("data");
                        String bookingId = null;
                        String matchId = null;
                        if (baseJson != null) {
                            bookingId = baseJson.optString("booking_id");
                            matchId = baseJson.optString("match_id");

                            // The server's order_time is in seconds and Date expects milliseconds,
                            // so it is multiplied by 1000; for example, 1500 becomes 1,500,000 ms.
                            // A missing value gives 0, the Unix epoch. The appointment paths below
                            // pass their orderTime to Date unchanged.
                            long timestamp = baseJson.optLong("order_time");
                            Date orderTime = new Date(timestamp * 1000);
                            orderInfo.setOrderTime(orderTime);
                            int serverTimeout = baseJson.optInt("timeout", DEFAULT_TIMEOUT_SECONDS);
                            orderInfo.setTimeout(serverTimeout);

                            // A missing "order_numbers" array leaves the order with an empty list
                            // rather than null.
                            JSONArray order_numbers = baseJson.optJSONArray("order_numbers");
                            List<String> orderNumbers = new ArrayList<String>();
                            if (order_numbers != null) {
                                for (int i = 0; i < order_numbers.length(); i++) {
                                    orderNumbers.add(order_numbers.optString(i));
                                }
                            }
                            orderInfo.orderNumbers = orderNumbers;
                        }

                        lastMessage = data.optString("message");
                        if (!TextUtils.isEmpty(lastMessage)) {
                            ToastUtil.showLongMessage(lastMessage);
                        }

                        // The coupons are marked used only after a successful answer, using the
                        // list that was nulled when empty at the start of the method.
                        List<CouponResponse> coupons = model.coupons;
                        if (coupons != null) {
                            for (CouponResponse coupon : coupons) {
                                CouponManager.getInstance().markCouponUsed(coupon.couponId);
                            }
                        }

                        // A success is always reported as code 0 with an empty message. The raw
                        // response comes from the handle rather than from the parsed data.
                        action.call(0, bookingId, matchId, orderInfo, "", requestHandle.getResponse());
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        notifyMultiVolleyError(requestHandle, error, action);
                    }

                }
        );
    }

    /**
     * Has no logic of its own: it forwards everything to submitMultiOrder, so a one-key order
     * follows the same field rules and callback contract as a multi order.
     */
    public static void submitOneKeyOrder(SubmitOneKeyReqModel model,
                                         EstimateCost e,
                                         HashMap<String, String> otherParams,
                                         PackageOrderInfo packageOrderInfo,
                                         final Action6<Integer, String, String, OrderInfo2, String, JSONObject> action) {
        submitMultiOrder(model,
                e,
                otherParams,
                packageOrderInfo,
                action
        );
    }


    /**
     * 获取订单赶时间轨迹信息
     */
    public static RequestHandle getOrderTrajectory(String orderId, long start, ResponseListener<OrderTraceResponse> listener) {

        // Uses c.order.trajectory and always sends "start", even when it is 0. getOrderTrace,
        // further down, leaves start out when it is 0.
        Map<String, String> params = createParams("method", "c.order.trajectory",
                "order_id", orderId);
        params.put("start", String.valueOf(start));
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(OrderTraceResponse.class, listener);
        return requestHandle;
    }

    /**
     * Has the same key scheme as saveSpDiscountFlagCopy. A logged-out user, or one with an empty
     * id, writes the shared "sp_discount_order" key. Otherwise the id is appended, so each user
     * keeps a separate flag.
     */
    private static void saveSpDiscountFlag(boolean flag) {
        UserInfo userInfo = UserSession.getUserInfo();
        String preKey = "sp_discount_order";
        String key = userInfo == null || TextUtils.isEmpty(userInfo.userId) ? preKey : preKey
                + userInfo.userId;

        AppGlobals.appConfigPrefs.edit().putBoolean(key, flag).apply();
    }


    /**
     * Reads the string as epoch milliseconds and formats it in the device's default time zone. An
     * empty or null string gives "", and a non-numeric string throws NumberFormatException from
     * Long.parseLong.
     */
    private static String formatTimestamp(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = null;
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(Long.parseLong(data)));
    }

    /**
     * 处理网络异常
     */
    private static void notifyVolleyError(VolleyError error, SubmitResultCallback<Integer, String, OrderInfo2, String> callback) {
        // An ApiError passes its own code and localized message on to the callback. Any other
        // Volley failure is reported as -1024 with the check_network string. The booking id is
        // always "" and the order always null on this path.
        if (callback == null) {
            return;
        }
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            callback.onSubmitResult(apiError.code, "", null, apiError.getLocalizedMessage());
        } else {
            callback.onSubmitResult(-1024, "", null, EDJApp.getInstance().getString(R.string.check_network));
        }
    }

    /**
     * Has the same mapping as notifyVolleyError, with an empty match id added. The handle's raw
     * response is passed on only for an ApiError; other failures pass null for it.
     */
    private static void notifyMultiVolleyError(RequestHandle requestHandle, VolleyError error, Action6<Integer, String, String, OrderInfo2, String, JSONObject> action) {

        if (action == null) {
            return;
        }
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            action.call(apiError.code, "", "", null, apiError.getLocalizedMessage(), requestHandle.getResponse());
        } else {
            action.call(-1024, "", "", null, EDJApp.getInstance().getString(R.string.check_network), null);
        }
    }

    /**
     * Sends booking/customer/preCouponBind as a POST GsonRequest, adding it to the shared queue
     * together with the error listener. It binds the coupon code and amount to a booking. The
     * queued request is returned, and both listeners receive the outcome.
     */
    public static GsonRequest<BaseActivityInfo> updateOrderPay(String bookingId, String code,
                                                               String couMoney, Response.Listener<BaseActivityInfo> listener,
                                                               Response.ErrorListener errorListener) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "booking/customer/preCouponBind");
        params.put("bookingId", bookingId);
        params.put("couponMoney", couMoney);
        params.put("bonusSn", code);

        GsonRequest<BaseActivityInfo> request = new GsonRequest<BaseActivityInfo>(Request.Method.POST, BaseActivityInfo.class, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }


    /**
     * 判断是否可以等待司机接单
     */
    public static void checkIsWaiting(String bookingId, boolean isWaiting, SubmitAppointmentReqModel model,
                                      final SubmitResultCallback<Integer, String, OrderInfo2, String> submitResultCallback) {

        // isWaiting is sent as the string "true" or "false", which is what String.valueOf gives
        // for a boolean.
        Map<String, String> params = createParams("method", "booking/customer/isWaiting",
                "bookingId", bookingId,
                "isWaiting", String.valueOf(isWaiting));
        // The local order is built from the appointment model before the request, so the success
        // listener only needs to add the server's order time.
        final OrderInfo2 preorderInfo = buildAppointmentOrderInfo(model);
        RequestHandle requestHandle = new RequestHandle(params);
        requestHandle.send(JSONObject.class,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, JSONObject data) {
                        if (submitResultCallback == null) {
                            return;
                        }
                        // This bookingId shadows the method parameter and comes from the response,
                        // so it is "" when the response has no bookingId.
                        String bookingId = data.optString("bookingId");
                        long timestamp = data.optLong("orderTime");
                        Date orderTime = new Date(timestamp);
                        preorderInfo.setOrderTime(orderTime);
                        // Calls equals on model.source, so model.source must be non-null here. For
                        // source "170", a first submission, as opposed to a resubmit, clears two
                        // display flags in appPrefs.
                        if (model.source.equals("170")) {
                            if (!model.isAppointmentResubmit) {
                                AppGlobals.appPrefs.edit().remove("is_show_booking").apply();
                                AppGlobals.appPrefs.edit().remove("is_show_accept").apply();
                            }
                        }
                        if (model.coupon != null) {
                            CouponManager.getInstance().markCouponUsed(model.coupon.couponId);
                        }

                        submitResultCallback.onSubmitResult(0, bookingId, preorderInfo, "");
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        notifyVolleyError(error, submitResultCallback);
                    }

                }
        );
    }


    /**
     * Submits an appointment through booking/customer/booking. The preferred location,
     * startAddress and endAddress are all dereferenced without null checks, so each must be set
     * before the call.
     */
    public static void submitAppointmentOrder(final SubmitAppointmentReqModel model,
                                              final SubmitResultCallback<Integer, String, OrderInfo2, String> callback) {

        LocationManager2 manager2 = LocationManager2.getInstance();
        AddressInfo2 location = manager2.getPreferredAddress();

        // Both amounts stay 0 when there is no estimate, so the "money" field is then computed
        // from model.fee alone.
        double prePayMoney = 0;
        double couponMoney = 0;
        if (model.estimatePrice != null) {
            prePayMoney = model.estimatePrice.fee;
            couponMoney = model.estimatePrice.getDeductMoney();
        }

        // Unlike the multi path, the coupon flags here are fixed at "use". bonusSn and bonusId
        // come from the shared currentBonusInfo, or are "" when it is null. "actionConfirm"
        // carries model.customerLevelBlack.
        Map<String, String> params = BaseRequest.createParams("method", "booking/customer/booking",
                "number", "1",
                "gpsType", "baidu",
                "contactPhone", model.phone,
                "createdLat", location.latitude,
                "createdLng", location.longitude,
                "createdAddress", location.getName(),

                "startLat", model.startAddress.latitude,
                "startLng", model.startAddress.longitude,
                "endLat", model.endAddress.latitude,
                "endLng", model.endAddress.longitude,
                "business", model.business,
                "sub_business", model.subBusiness,
                "origin", "30100",
                "fashion", model.fashion,
                "isUseBonus", "1",
                "donot_use_bonus", "0",
                "bonu_sn", "",
                "is_use_bonus", "1",
                "bonusSn", SubmitNeedEndAddressView.currentBonusInfo != null ? SubmitNeedEndAddressView.currentBonusInfo.bonus_sn : "",
                "bonusId", SubmitNeedEndAddressView.currentBonusInfo != null ? SubmitNeedEndAddressView.currentBonusInfo.bonus_id : "",
                "fee", model.fee,
                "money", AppUtil.calculate(AppUtil.calculate(prePayMoney, couponMoney), model.fee),
                "type", OrderType.Appointment.getCode(),
                "source", model.source,
                "bookingTime", model.bookingTime,
                "actionConfirm", model.customerLevelBlack
        );

        if (!TextUtils.isEmpty(model.remark)) {
            params.put("remark", model.remark);
        }

        if (!TextUtils.isEmpty(model.seq)) {
            params.put("seq", model.seq);
        }
        if (model.startAddress != null && !TextUtils.isEmpty(model.startAddress.poiFrom)) {
            params.put("start_poifrom", model.startAddress.poiFrom);
        }
        if (model.endAddress != null && !TextUtils.isEmpty(model.endAddress.poiFrom)) {
            params.put("end_poifrom", model.endAddress.poiFrom);
        }

        // Source "60" sends each address as "city-name"; for example, city "A" and name "B" give
        // "A-B". All other sources send only the name.
        if ("60".equals(model.source)) {
            params.put("startAddress", model.startAddress.getCityName() + "-" + model.startAddress.getName());
            params.put("endAddress", model.endAddress.getCityName() + "-" + model.endAddress.getName());
        } else {
            params.put("startAddress", model.startAddress.getName());
            params.put("endAddress", model.endAddress.getName());
        }
        if (!TextUtils.isEmpty(model.startAddress.cityId)) {
            params.put("startCityId", model.startAddress.cityId);
        }
        if (!TextUtils.isEmpty(model.endAddress.cityId)) {
            params.put("endCityId", model.endAddress.cityId);
        }

        // The coupon amount is sent in hundredths as an int, and the cast cuts off any fraction;
        // for example, "12.5" becomes "1250". A zero amount, or no coupon, sends "".
        // Double.valueOf throws for a non-numeric couponMoney.
        if (model.coupon != null) {
            if (Double.valueOf(model.coupon.couponMoney) != 0) {
                params.put("couponMoney", String.valueOf((int) (Double.valueOf(model.coupon.couponMoney) * 100)));
            } else {
                params.put("couponMoney", "");
            }
        } else {
            params.put("couponMoney", "");
        }
        // The estimate fee is converted to hundredths the same way, for example 85.0 to "8500".
        // The field is left out when there is no estimate.
        if (model.estimatePrice != null) {
            params.put("prePayMoney", String.valueOf((int) (model.estimatePrice.fee * 100)));
        }
        final OrderInfo2 preorderInfo = buildAppointmentOrderInfo(model);
        RequestHandle requestHandle = new RequestHandle(params);
        requestHandle.send(JSONObject.class,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, JSONObject data) {
                        if (callback == null) {
                            return;
                        }
                        // The appointment answer has a single orderNumber, which is wrapped in a
                        // one-item list so OrderInfo2 has the same shape as for multi orders.
                        // orderTime is passed to Date as received, without the ×1000 used on the
                        // multi path.
                        List<String> orderNumbers = new ArrayList<String>();
                        String bookingId = data.optString("bookingId");
                        long timestamp = data.optLong("orderTime");
                        String orderNumber = data.optString("orderNumber");
                        Date orderTime = new Date(timestamp);
                        preorderInfo.setOrderTime(orderTime);
                        preorderInfo.setEstimate(model.estimatePrice);
                        orderNumbers.add(orderNumber);
                        preorderInfo.orderNumbers = orderNumbers;
                        if (model.source.equals("170")) {
                            if (!model.isAppointmentResubmit) {
                                AppGlobals.appPrefs.edit().remove("is_show_booking").apply();
                                AppGlobals.appPrefs.edit().remove("is_show_accept").apply();
                            }
                        }
                        if (model.coupon != null) {
                            CouponManager.getInstance().markCouponUsed(model.coupon.couponId);
                        }

                        // The callback runs first and the submit-success event is reported
                        // afterwards. Because of the early return above, no event is reported when
                        // the callback is null.
                        callback.onSubmitResult(0, bookingId, preorderInfo, "");
                        //埋点统计 点击提交成功
                        EventReporter.reportBooking(EventPage.SubmitSuccess.getValue(), EventAction.Click.getValue(), bookingId, timestamp);
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        notifyVolleyError(error, callback);
                    }
                }
        );

    }

    /**
     * Does the same c.order.multi submit as submitMultiOrder, but with a caller-supplied bonus
     * serial. Here the dynamic fees are fixed at 0 and "type" is the booking type code. There is
     * no package info or enlog, isUseCoupon is not recomputed, and order numbers are not copied
     * into the order on success.
     */
    public static void submitMultiOrderWithBonus(final SubmitMultiReqModel model, String bonusSN, EstimateCost e,
                                                 final Action6<Integer, String, String, OrderInfo2, String, JSONObject> action) {

        Map<String, String> params = createParams("method", "c.order.multi",
                "number", model.number,
                "sure_submit", "0",
                "business", model.business,
                "sub_business", model.subBusiness,
                "origin", "30100",
                "fashion", model.fashion,
                "contact_type", model.contactMode,
                "customer_phones", model.customerPhones,
                "contact_phone", model.phone,
                "contact_name", model.phoneName,
                "address", model.startAddress == null ? "" : model.startAddress.getName(),
                "dynamic_fee", 0,
                "dynamic_rate", 0,
                "fee_max", 0,
                "gps_type", "baidu",
                "type", model.bookingType.getCode(),
                "source", model.source,
                "booking_time", "0",
                "cash_only", model.payType,
                "customer_level_black", model.customerLevelBlack
        );

        // Unlike submitMultiOrder, the estimate fields are sent even when there is no end address.
        // Special-price orders with a deduction still send realFee.
        if (e != null) {
            params.put("estimate_id", e.seq);

            String s = String.valueOf(e.fee);
            if (OrderType.SpecialPrice.getCode().equals(model.bookingType.getCode()) && e.getDeductMoney() > 0) {
                s = String.valueOf(e.realFee);
            }
            params.put("estimate_fee", s);

            params.put("estimate_distance", e.distance);

            if (!TextUtils.isEmpty(e.equity_id)) {
                params.put("equity_id", e.equity_id);
            }
        }

        params.put("donot_use_bonus", SpecialEstimateView.isRouteWithFlag ? "1" : "0");
        params.put("is_use_bonus", SpecialEstimateView.isRouteWithFlag ? "0" : "1");

        // 记录poiFrom parameter
        if (model.startAddress != null && !TextUtils.isEmpty(model.startAddress.poiFrom)) {
            params.put("start_poifrom", model.startAddress.poiFrom);
        }
        if (model.endAddress != null && !TextUtils.isEmpty(model.endAddress.poiFrom)) {
            params.put("end_poifrom", model.endAddress.poiFrom);
        }

        // seq needs only a single driver and a non-empty seq; an end address is not required here.
        if (model.number == 1 && !TextUtils.isEmpty(model.seq)) {
            params.put("seq", model.seq);
        }

        AddressInfo2 ll = LocationManager2.getInstance().getLocationAddress();
        if (ll != null) {
            params.put("customer_lat", String.valueOf(ll.latitude));
            params.put("customer_lng", String.valueOf(ll.longitude));
        }

        // Pickup lat/lng always come from LocationManager2's map address on this path. The cached
        // presenter address and the model's start address are not consulted.
        AddressInfo2 l = LocationManager2.getInstance().getMapAddress();
        if (l != null) {
            params.put("lat", String.valueOf(l.latitude));
            params.put("lng", String.valueOf(l.longitude));
        }

        if (model.endAddress != null) {
            params.put("destination_lat", String.valueOf(model.endAddress.latitude));
            params.put("destination_lng", String.valueOf(model.endAddress.longitude));
            String address = model.endAddress.getName();
            if (address == null) {
                address = "";
            }
            params.put("destination_address", address);
        }


        // bonusSN is sent as given whenever the model's isUseCoupon is already true, even if the
        // string is empty.
        if (model.isUseCoupon) {
            params.put("bonus_sn", bonusSN);
        }

        if (!TextUtils.isEmpty(AppState.estimateParamJson)) {
            EstimateParam param = AppGlobals.gson.fromJson(AppState.estimateParamJson, EstimateParam.class);
        }
        if (OrderType.SpecialPrice.getCode().equals(model.bookingType.getCode())) {
            saveSpDiscountFlag(true);
        }

        // Built after the discount flag is saved. The success handler sets the order time and
        // timeout but not order numbers, so orderInfo.orderNumbers keeps whatever OrderInfo2
        // starts with.
        final OrderInfo2 orderInfo = buildMultiOrderInfo(model, e);
        RequestHandle requestHandle = new RequestHandle(params);

        requestHandle.send(JSONObject.class,
                "",
                new ResponseListener<JSONObject>() {

                    @Override
                    public void onSuccess(RequestHandle requestHandle, JSONObject data) {

                        if (action == null) {
                            return;
                        }

                        JSONObject baseJson = data.optJSONObject("data");
                        String bookingId = null;
                        String matchId = null;
                        if (baseJson != null) {
                            bookingId = baseJson.optString("booking_id");
                            matchId = baseJson.optString("match_id");

                            long timestamp = baseJson.optLong("order_time");
                            Date orderTime = new Date(timestamp * 1000);
                            orderInfo.setOrderTime(orderTime);
                            int serverTimeout = baseJson.optInt("timeout", DEFAULT_TIMEOUT_SECONDS);
                            orderInfo.setTimeout(serverTimeout);
                        }

                        lastMessage = data.optString("message");
                        if (!TextUtils.isEmpty(lastMessage)) {
                            ToastUtil.showLongMessage(lastMessage);
                        }

                        List<CouponResponse> coupons = model.coupons;
                        if (coupons != null) {
                            for (CouponResponse coupon : coupons) {
                                CouponManager.getInstance().markCouponUsed(coupon.couponId);
                            }
                        }

                        action.call(0, bookingId, matchId, orderInfo, "", requestHandle.getResponse());
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        notifyMultiVolleyError(requestHandle, error, action);
                    }

                }
        );
    }

    /**
     * Polls with both booking_id and order_number sent unconditionally. polling_start is the
     * current time from TimeUtils.formatNow and polling_count is the caller's counter. The call
     * uses the default RequestHandle constructor, not the gatewayUrls URL.
     */
    public static RequestHandle getOrderPollingByBooking(String bookingId, String orderNumber, String bookingType, int pollingCount, ResponseListener<OrderPollingResponse> listener) {

        Map<String, String> params = createParams("method", "c.order.polling",
                "booking_type", bookingType,
                "gps_type", "baidu",
                "booking_id", bookingId,
                "order_number", orderNumber,
                "polling_start", TimeUtils.formatNow(),
                "polling_count", pollingCount);

        RequestHandle requestHandle = new RequestHandle(params);
        requestHandle.send(OrderPollingResponse.class, listener);
        return requestHandle;
    }


    /**
     * Serialises CouponManager's coupon keys to JSON with the shared Gson instance. Nothing is
     * added when no coupons are loaded or the key list is null or empty.
     */
    private static void putEnlog(Map<String, String> params) {
        if (CouponManager.getInstance().getCoupons().size() > 0) {
            List<CouponKey> keys = CouponManager.getInstance().getCouponKeys();
            if (keys != null && keys.size() > 0) {
                params.put("enlog", AppGlobals.gson.toJson(keys));
            }
        }
    }

    /**
     * 代驾列表
     */
    public static RequestHandle getProgressOrderList(ResponseListener<OrdersResponse> listener) {


        // The only field sent is the method name. The token or user context must therefore come
        // from whatever RequestHandle or the gateway adds.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.progress_order.list");
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(OrdersResponse.class, listener);
        return requestHandle;
    }

    /**
     * 订单详情
     */
    public static RequestHandle getProgressOrderDetail(String orderId, ResponseListener<OrderDetailResponse> listener) {

        Map<String, String> params = createParams("method", "c.progress_order.detail",
                "order_id", orderId);

        // Also sends the device id from UdidManager along with the order id.
        params.put("udid", UdidManager.getInstance().getUdid());

        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(OrderDetailResponse.class, listener);
        return requestHandle;
    }

    /**
     * 订单详情上报支付费用
     */
    public static GsonRequest<BaseActivityInfo> updateOrderPay(String orderId, UpdateAction updateAction, String value, String bonus_id,
                                                               Response.Listener<BaseActivityInfo> listener,
                                                               Response.ErrorListener errorListener) {
        // Maps the action to the field that carries value: tip, bonus_sn, not_use_bonus, e_coin or
        // fee_doubt. Any other action leaves the key as "unknow". For example, UpdateTip with "5"
        // sends tip=5. Only UpdateCoupon also sends bonus_id.
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        String title = "unknow";
        switch (updateAction) {
            case UpdateTip:
                title = "tip";
                break;
            case UpdateCoupon:
                title = "bonus_sn";
                break;
            case UpdateNoCoupon:
                title = "not_use_bonus";
                break;
            case UpdateEcoin:
                title = "e_coin";
                break;
            case UpdateFeeDoubt:
                title = "fee_doubt";
                break;
        }
        Map<String, String> params;
        if (updateAction == UpdateAction.UpdateCoupon) {
            params = createParams("method", "c.progress_order.update_order_pay",
                    "order_id", orderId,
                    title, value,
                    "bonus_id", bonus_id);
        } else {
            params = createParams("method", "c.progress_order.update_order_pay",
                    "order_id", orderId,
                    title, value);
        }
        GsonRequest<BaseActivityInfo> request = new GsonRequest<BaseActivityInfo>(Request.Method.POST, BaseActivityInfo.class, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }

    /**
     * booking_id and match_id are each sent only when non-empty, so a caller can poll by either
     * one alone. This differs from getOrderPollingByBooking, which always sends both.
     */
    public static RequestHandle getOrderPolling(String bookingId, String matchId, String bookingType, int pollingCount, ResponseListener<OrderPollingData> listener) {

        Map<String, String> params = createParams("method", "c.order.polling",
                "booking_type", bookingType,
                "gps_type", "baidu",
                "polling_start", TimeUtils.formatNow(),
                "polling_count", pollingCount);
        if (!TextUtils.isEmpty(bookingId)) {
            params.put("booking_id", bookingId);
        }
        if (!TextUtils.isEmpty(matchId)) {
            params.put("match_id", matchId);
        }

        RequestHandle requestHandle = new RequestHandle(params);
        requestHandle.send(OrderPollingData.class, listener);
        return requestHandle;
    }

    /**
     * Only four states map to AppRequests codes. Any other state, or an empty order number,
     * returns without a request.
     */
    public static void reportOrderState(OrderState orderState, String orderNumber) {

        if (TextUtils.isEmpty(orderNumber)) {
            return;
        }
        int code = 0;
        if (orderState == OrderState.Accepted) {
            code = AppRequests.CODE_2;
        } else if (orderState == OrderState.Waiting) {
            code = AppRequests.CODE_3;
        } else if (orderState == OrderState.Driving) {
            code = AppRequests.CODE_4;
        } else if (orderState == OrderState.Destination) {
            code = AppRequests.CODE_5;
        } else {
            return;
        }
        // The cache key joins the order number and state code, for example "N1_" plus the Accepted
        // code, so each state of each order gets its own cached recommendation.
        final String key = orderNumber + "_" + orderState.getCode();
        Logger.i("订单流", " >>> 请求c.recommend.home_page_recommend广告数据");
        AppRequests.requestHomeRecommend(code, "", orderNumber, new ResponseListener<DrawerResponse>() {

            @Override
            public void onSuccess(RequestHandle requestHandle, DrawerResponse response) {

                // A non-empty item list is saved under the key. A null response, null items or an
                // empty list, and any error, clear the key, so the cache always reflects the
                // latest request for that state.
                boolean isNormal = false;
                if (response != null && response.items != null && response.items.size() > 0) {
                    isNormal = true;
                    AppState.saveRecommend(key, response.items);
                }
                if (!isNormal) {
                    AppState.clearRecommend(key);
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                AppState.clearRecommend(key);
            }
        });

    }

    /**
     * 调度替换司机
     */
    public static RequestHandle dispatchProgressOrder(String orderId, String money, ResponseListener<PollDispatchInfo> listener) {

        Map<String, String> params;
        params = createParams("method", "c.progress_order.dispatch",
                "order_id", orderId, "money", money);
        RequestHandle requestHandle = new RequestHandle(params);
        requestHandle.send(PollDispatchInfo.class, listener);
        return requestHandle;
    }

    /**
     * Returns null without sending anything when no user is logged in, so callers must check for
     * null. On success, every returned booking has its orders marked accepted by this inner
     * listener. The caller's listener is handed to send as well, and the inner onError ignores
     * failures.
     */
    public static RequestHandle getMyDrivers(ResponseListener<DriverBookingList> listener) {
        if (!UserSession.isLoggedIn()) {
            return null;
        }
        Map<String, String> params = createParams("method", "c.my.drivers");
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(DriverBookingList.class, new ResponseListener<DriverBookingList>() {

            @Override
            public void onSuccess(RequestHandle requestHandle, DriverBookingList jsonObject) {
                // getDriverList() is called twice with no null check, so the parsed response must
                // contain a driver list.
                if (jsonObject.getDriverList().size() > 0) {
                    for (BookingInfo driverBooking : jsonObject.getDriverList()) {
                        driverBooking.markOrdersAccepted();
                    }
                }

            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
            }
        }, listener);
        return requestHandle;
    }

    /**
     * 获取司机位置（gps类型:baidu）
     */
    public static RequestHandle getDriverPosition(String bookingId, String driverId, String orderId, ResponseListener<PollingResponse> listener) {

        // Asks for the driver's position in Baidu coordinates for the booking, order and driver
        // given. The answer is read as a PollingResponse.
        Map<String, String> params = createParams("method", "c.driver.position",
                "booking_id", bookingId,
                "order_id", orderId,
                "driver_id", driverId,
                "gps_type", "baidu");
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(PollingResponse.class, listener);
        return requestHandle;
    }

    /**
     * 获取订单赶时间轨迹信息
     */
    public static RequestHandle getOrderTrace(String orderId, long start, ResponseListener<OrderTraceResponse> listener) {

        // start is sent only when it is non-zero, so 0 means asking for the trace from its
        // beginning.
        Map<String, String> params = createParams("method", "c.order.trace",
                "order_id", orderId);
        if (start != 0) {
            params.put("start", String.valueOf(start));
        }
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(OrderTraceResponse.class, listener);
        return requestHandle;
    }

    /**
     * 获取取消订单费用信息
     */
    public static RequestHandle getCancelFee(String orderId, ResponseListener<OrderStatusInfo> listener) {

        // The cancel fee answer is read as an OrderStatusInfo. getCancelFeeInfo below reads the
        // same request's answer as a CancelFeeResponse.
        Map<String, String> params = createParams("method", "c.order.cancel_fee",
                "order_id", orderId);
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(OrderStatusInfo.class, listener);
        return requestHandle;
    }

    /**
     * The older submit (c.order.multi, one driver) of the long-distance, short-distance and appointment
     * screens: extra is their extra text (city code, coupon sn or note), flag their switch (use coupon,
     * auto pay); times in seconds. The callback gets the whole answer.
     */
    public static JsonRequest submit(String token, String phone, AddressInfo2 customerAddress, AddressInfo2 start,
                                     AddressInfo2 end, String extra, boolean flag, String tip, String fee, String remark,
                                     OrderType orderType, String appointmentTime, String action, String orderExtra,
                                     ApiCallback callback) {
        // Always requests one driver. booking_type is null when orderType is null, and flag is
        // sent as "1" or "0". Customer, start and end coordinates are each added only when their
        // address is given, and a null display address is sent as "".
        Map<String, String> params = createParams("method", ORDER_MULTI, "token", token, "phone", phone, "number", 1,
                "booking_type", orderType != null ? orderType.getCode() : null, "extra", extra, "flag", flag ? "1" : "0",
                "tip", tip, "fee", fee, "remark", remark, "appointment_time", appointmentTime, "action", action,
                "order_extra", orderExtra, "gps_type", "baidu");
        if (customerAddress != null) {
            params.put("customer_lat", String.valueOf(customerAddress.latitude));
            params.put("customer_lng", String.valueOf(customerAddress.longitude));
        }
        if (start != null) {
            params.put("start_lat", String.valueOf(start.latitude));
            params.put("start_lng", String.valueOf(start.longitude));
            params.put("address", start.getDisplayAddress() == null ? "" : start.getDisplayAddress());
        }
        if (end != null) {
            params.put("end_lat", String.valueOf(end.latitude));
            params.put("end_lng", String.valueOf(end.longitude));
            params.put("end_address", end.getDisplayAddress() == null ? "" : end.getDisplayAddress());
        }
        return ApiClient.request(params, false, callback);
    }

    /** Checks a multi order before it is submitted (c.order.confirm); the callback gets (code, code == 0). */
    public static RequestHandle checkMultiOrder(SubmitMultiReqModel model, final ListenerUtil.ResultCallback2<Integer, Boolean> callback) {
        // booking_type is null when the model has no booking type. The pickup coordinates are sent
        // only when a start address exists.
        Map<String, String> params = createParams("method", ORDER_CONFIRM, "phone", model.phone, "number", model.number,
                "source", model.source, "business", model.business, "booking_type",
                model.bookingType != null ? model.bookingType.getCode() : null);
        if (model.startAddress != null) {
            params.put("lat", String.valueOf(model.startAddress.latitude));
            params.put("lng", String.valueOf(model.startAddress.longitude));
        }
        RequestHandle requestHandle = new RequestHandle(params);
        // Any successful answer counts as passing, whatever its content: the callback gets (0,
        // true). A failure gives the ApiError code, or -1024 for other errors, with false.
        requestHandle.send(JSONObject.class, "", new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(RequestHandle handle, JSONObject result) {
                if (callback != null) {
                    callback.onResult(0, true);
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                if (callback != null) {
                    callback.onResult(error instanceof ApiError ? ((ApiError) error).code : -1024, false);
                }
            }
        });
        return requestHandle;
    }

    /** The cancel fee of an order (c.order.cancel_fee) with its rules, as the cancel screen shows it. */
    public static RequestHandle getCancelFeeInfo(String orderId, ResponseListener<CancelFeeResponse> listener) {
        // Builds the parameters inline and sends the request through the gatewayUrls URL.
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), createParams("method", ORDER_CANCEL_FEE, "order_id", orderId));
        requestHandle.send(CancelFeeResponse.class, listener);
        return requestHandle;
    }

    /**
     * 取消订单
     */
    public static RequestHandle cancelOrder(String bookingType, int type,
                                            String bookingId, String orderNumber, String orderId,
                                            String reasonCode, String reasonDetail, ResponseListener<CancelOrderInfo> listener) {

        // type is an int while the other values are strings. The request is sent through the
        // gatewayUrls URL and the answer is read as a CancelOrderInfo.
        Map<String, String> params = createParams("method", "c.order.cancel",
                "booking_id", bookingId,
                "booking_type", bookingType,
                "type", type,
                "reason_code", reasonCode,
                "reason_detail", reasonDetail,
                "order_id", orderId,
                "order_number", orderNumber);
        RequestHandle requestHandle = new RequestHandle(gatewayUrls.build(), params);
        requestHandle.send(CancelOrderInfo.class, listener);
        return requestHandle;
    }

    /**
     * 取消预约订单
     */
    public static GsonRequest<BaseActivityInfo> cancelBooking(String type, String code,
                                                              String id, String desc, Response.Listener<BaseActivityInfo> listener,
                                                              Response.ErrorListener errorListener) {
        // The arguments are sent under different names than their own: type as bookingId, code as
        // type, id as cancelCode and desc as cancelDesc. Callers must pass them in that order.
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        Map<String, String> params = createParams("method", "booking/customer/cancel",
                "bookingId", type,
                "type", code,
                "cancelCode", id,
                "cancelDesc", desc);
        GsonRequest<BaseActivityInfo> request = new GsonRequest<BaseActivityInfo>(Request.Method.POST, BaseActivityInfo.class, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 取消时查询女司机单子的预计取消费用
     */
    public static GsonRequest<EDJFemaleCancelFeeResponse> getDeductFee(
            String bookingId,
            Response.Listener<EDJFemaleCancelFeeResponse> listener,
            Response.ErrorListener errorListener) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        // Sends only the booking id. The expected deduction comes back as an
        // EDJFemaleCancelFeeResponse to the listener, and errors go to errorListener.
        Map<String, String> params = createParams("method", "booking/customer/getDeduct",
                "bookingId", bookingId
        );
        GsonRequest<EDJFemaleCancelFeeResponse> request = new GsonRequest<EDJFemaleCancelFeeResponse>(Request.Method.POST, EDJFemaleCancelFeeResponse.class, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }


    /**
     * 修改目的地
     */
    public static GsonRequest<BaseActivityInfo> modifyOrderDestination(
            String orderId,
            AddressInfo2 destinationAddress,
            Response.Listener<BaseActivityInfo> listener,
            Response.ErrorListener errorListener) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        // destinationAddress is dereferenced directly, so it must be non-null. Its coordinates are
        // sent as Baidu coordinates.
        Map<String, String> params = createParams("method", "c.progress_order.modify_order_info",
                "order_id", orderId,
                "gps_type", "baidu",
                "destination_address", destinationAddress.getName(),
                "destination_lat", destinationAddress.latitude,
                "destination_lng", destinationAddress.longitude
        );
        GsonRequest<BaseActivityInfo> request = new GsonRequest<BaseActivityInfo>(Request.Method.POST, BaseActivityInfo.class, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 修改预留电话
     */
    public static GsonRequest<BaseActivityInfo> modifyOrderContactPhone(
            String orderId,
            String contactPhone,
            Response.Listener<BaseActivityInfo> listener,
            Response.ErrorListener errorListener) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        // Uses the same method name as the destination change but sends only contact_phone, so the
        // server tells the two changes apart by which fields are present.
        Map<String, String> params = createParams("method", "c.progress_order.modify_order_info",
                "order_id", orderId,
                "contact_phone", contactPhone
        );
        GsonRequest<BaseActivityInfo> request = new GsonRequest<BaseActivityInfo>(Request.Method.POST, BaseActivityInfo.class, params, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }

    /**
     * The order type is Single when a driver id is known and Change otherwise. The coupon counts
     * as used exactly when couponInfo is present. startAddress is dereferenced without a check, so
     * it must be set. The order time is local now.
     */
    private static OrderInfo2 buildDriverOrderInfo(SubmitByDriverReqModel model) {
        OrderInfo2 result = null;
        String driverId = "";
        String driverName = "";
        if (model.driver != null) {
            driverId = model.driver.getDriverId();
            driverName = model.driver.getName();
        }
        result = new OrderInfo2();
        result.setStartName("");
        result.setPreset(false);
        if (model.couponInfo != null) {
            result.setCouponIds(model.couponInfo.couponSN);
            result.setCouponName(model.couponInfo.couponName);
        }
        result.setCouponUsed(model.couponInfo != null);
        if (!TextUtils.isEmpty(driverId)) {
            result.setOrderType(OrderType.Single);
        } else {
            result.setOrderType(OrderType.Change);
        }
        result.setSource(model.source);
        result.setDriverId(driverId);
        result.setDriverName(driverName);
        result.setStartLat(model.startAddress.latitude);
        result.setStartLng(model.startAddress.longitude);
        result.setPhone("");
        result.setNumber(1);
        result.setOrderTime(new Date());

        if (model.customerAddress != null) {
            result.setCustomerLat(model.customerAddress.latitude);
            result.setCustomerLng(model.customerAddress.longitude);
        }

        return result;
    }

    /**
     * The order is multi only when the booking type is exactly OrderType.Multi. Start coordinates
     * are copied only when toLatLng gives a point. Customer coordinates come from the preferred
     * address. The order time starts as local now and is replaced by the server time on success.
     */
    private static OrderInfo2 buildMultiOrderInfo(SubmitMultiReqModel model, EstimateCost e) {
        String couponIds = CouponManager.joinIds(model.coupons, ",");
        String couponName = CouponManager.joinNames(model.coupons, ",");

        OrderInfo2 result = new OrderInfo2();
        result.setPreset(false);
        result.setCouponIds(couponIds);
        result.setCouponName(couponName);
        result.setOrderType(model.bookingType);
        result.setEstimate(e);
        result.setIsMulti(model.bookingType == OrderType.Multi);

        result.setSource(model.source);

        result.setCashPay(model.isCashPay);
        result.setDriverId("");
        result.setDriverName("");
        result.setUseIncService(model.isUseIncService);

        if (model.startAddress != null) {
            result.setStartAddress(model.startAddress);
            result.setStartName(model.startAddress.getName());
            if (model.startAddress.toLatLng() != null) {
                result.setStartLat(model.startAddress.latitude);
                result.setStartLng(model.startAddress.longitude);
            }
        }

        if (model.endAddress != null) {
            result.setEndAddress(model.endAddress);
        }
        result.setPhone(model.phone);
        result.setNumber(model.number);
        result.setOrderTime(new Date());

        AddressInfo2 lastLocation = LocationManager2.getInstance().getPreferredAddress();
        if (lastLocation != null) {
            result.setCustomerLat(lastLocation.latitude);
            result.setCustomerLng(lastLocation.longitude);
        }
        result.contactType = model.contactMode;

        return result;
    }

    /**
     * The total fee adds the estimate fee, its deduction and the model's own fee. For example, 100
     * + 20 + 10 gives 130. Without an estimate, no total is set.
     */
    private static OrderInfo2 buildAppointmentOrderInfo(SubmitAppointmentReqModel model) {

        OrderInfo2 result = new OrderInfo2();
        result.setPhone(model.phone);
        if (model.startAddress != null && model.startAddress.toLatLng() != null) {
            result.setStartLat(model.startAddress.toLatLng().latitude);
            result.setStartLng(model.startAddress.toLatLng().longitude);
        }

        result.setStartAddress(model.startAddress);
        result.setEndAddress(model.endAddress);

        if (model.coupon == null) {
            result.setCouponUsed(false);
        } else {
            result.setCouponUsed(true);
        }
        if (model.estimatePrice != null) {
            result.setTotalFee(model.estimatePrice.fee + model.estimatePrice.getDeductMoney() + model.fee);
        }

        result.setNote("");
        result.setOrderType(OrderType.Appointment);
        result.setBookingTime(model.bookingTime);
        result.setSource(model.source);

        result.setOrderTime(new Date());

        return result;
    }

    /**
     * The older screens' order for one driver (driverId) or any driver nearby (c.order.single);
     * action is confirmAction for the first try, doAction when the user goes on after a warning.
     */
    public static RequestHandle createOrder(android.content.Context context, String token, String cityId, String driverId,
                                            String driverName, final LatLng point, String gpsType, boolean useCoupon,
                                            CouponInfo coupon, boolean force, final OrderInfo orderInfo, String action,
                                            final SubmitResultCallback<Integer, String, OrderInfo, String> callback) {
        // A coupon is used only when the flag is on, a coupon exists and its serial is non-empty.
        // type is "2" without a driver id and "1" with one. point must be non-null, because it is
        // read both here and in the callback.
        boolean withCoupon = useCoupon && coupon != null && !TextUtils.isEmpty(coupon.getSn());
        Map<String, String> params = createParams("method", "c.order.single", "token", token, "city_id", cityId,
                "driver_id", driverId, "lat", point.latitude, "lng", point.longitude, "gps_type", gpsType,
                "type", TextUtils.isEmpty(driverId) ? "2" : "1", "is_use_bonus", withCoupon ? "1" : "0",
                "bonus_sn", withCoupon ? coupon.getSn() : null, "force", force ? "1" : "0", "action", action);
        return ApiCalls.load(params, JSONObject.class, new ConfigCallback<Integer, JSONObject, String>() {
            @Override
            public void onResult(Integer code, JSONObject data, String message) {
                // Runs for every result, with data possibly null. The order id is the first entry
                // of order_numbers, or "" when that array is missing. The bookingId is "" when
                // there is no data.
                OrderInfo info = orderInfo != null ? orderInfo : new OrderInfo();
                info.setLatitude(point.latitude);
                info.setLongitude(point.longitude);
                info.setCreateTime(new Date());
                String bookingId = data == null ? "" : data.optString("booking_id");
                JSONArray numbers = data == null ? null : data.optJSONArray("order_numbers");
                info.setOrderId(numbers == null ? "" : numbers.optString(0));
                if (callback != null) {
                    callback.onSubmitResult(code, bookingId, info, message);
                }
            }
        });
    }

    /**
     * The call-for-others screen's order for number drivers (c.order.multi); contactMode 1 sends the
     * owners' customerPhones. The callback gets the first order number and all of them.
     */
    public static RequestHandle createOrder(android.content.Context context, String userId, int number, int contactMode,
                                            String customerPhones, String cityId, String contactPhone, String contactName,
                                            final AddressInfo2 address, AddressInfo2 location, String gpsType, boolean useCoupon,
                                            ArrayList<CouponResponse> coupons, boolean multi, boolean cashOnly, boolean force,
                                            final OrderInfo orderInfo, String action,
                                            final OrderSubmitCallback<Integer, String, List<String>, OrderInfo, String> callback) {
        // Coupon ids are joined only when useCoupon is set, and is_use_bonus follows whether that
        // gave a non-empty string. customer_phones is sent only for contactMode 1. type is "01003"
        // for multi and "01001" otherwise.
        String couponIds = useCoupon ? CouponManager.joinIds(coupons, ",") : "";
        Map<String, String> params = createParams("method", "c.order.multi", "token", UserSession.getToken(),
                "user_id", userId, "number", number, "contact_type", contactMode,
                "customer_phones", contactMode == 1 ? customerPhones : null, "city_id", cityId,
                "contact_phone", contactPhone, "contact_name", contactName,
                "address", address == null ? null : address.getName(), "lat", address == null ? null : address.latitude,
                "lng", address == null ? null : address.longitude, "gps_type", gpsType, "type", multi ? "01003" : "01001",
                "is_use_bonus", TextUtils.isEmpty(couponIds) ? "0" : "1", "bonus_id", TextUtils.isEmpty(couponIds) ? null : couponIds,
                "cash_only", cashOnly ? "1" : "0", "force", force ? "1" : "0", "action", action,
                "customer_lat", location == null ? null : location.latitude, "customer_lng", location == null ? null : location.longitude);
        return ApiCalls.load(params, JSONObject.class, new ConfigCallback<Integer, JSONObject, String>() {
            @Override
            public void onResult(Integer code, JSONObject data, String message) {
                // Every order number is collected. The callback gets the first one, or null when
                // there are none, together with the full list. The order's coordinates are set
                // only when an address was given.
                OrderInfo info = orderInfo != null ? orderInfo : new OrderInfo();
                List<String> numbers = new ArrayList<String>();
                JSONArray array = data == null ? null : data.optJSONArray("order_numbers");
                for (int i = 0; array != null && i < array.length(); i++) {
                    numbers.add(array.optString(i));
                }
                if (address != null) {
                    info.setLatitude(address.latitude);
                    info.setLongitude(address.longitude);
                }
                info.setCreateTime(new Date());
                if (callback != null) {
                    callback.onResult(code, numbers.isEmpty() ? null : numbers.get(0), numbers, info, message);
                }
            }
        });
    }

    /** The user's current bookings (c.progress_order.list). */
    public static RequestHandle getBookings(String token, final ConfigCallback<Integer, BookingsResult, String> callback) {
        // data is parsed only when code is 0; otherwise the callback gets null with the message.
        // callback is called without a null check, so it must be non-null.
        return ApiCalls.load(createParams("method", PROGRESS_ORDER_LIST, "token", token), JSONObject.class,
                new ConfigCallback<Integer, JSONObject, String>() {
                    @Override
                    public void onResult(Integer code, JSONObject data, String message) {
                        callback.onResult(code, code == 0 ? BookingsResult.parse(data) : null, message);
                    }
                });
    }

    /** Saves the commute address (type "1" home, "2" office) among the user's habits (c.config.save_habit). */
    public static JsonRequest saveCommuteAddress(String name, String cityId, String lng, String lat, String type,
                                                 ApiCallback callback) {
        // Any type other than "1" is saved as company_address. The habit looks like
        // {"home_address":{"name":…,"city_id":…,"lng":…,"lat":…}}. org.json's put drops a key
        // whose value is null, and a JSONException falls back to "{}".
        String key = "1".equals(type) ? "home_address" : "company_address";
        String habit;
        try {
            habit = new JSONObject().put(key, new JSONObject().put("name", name).put("city_id", cityId)
                    .put("lng", lng).put("lat", lat)).toString();
        } catch (org.json.JSONException e) {
            habit = "{}";
        }
        return ApiClient.request(createParams("method", CONFIG_SAVE_HABIT, "token", UserSession.getToken(),
                "habit", habit), false, callback);
    }
}
