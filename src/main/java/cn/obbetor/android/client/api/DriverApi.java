/*
 * Builds driver-related POST requests, adds them to the shared RequestManager queue and returns
 * the request, or null when it decides not to send. getNearbyDrivers carries most of the logic: it
 * gathers parameters from its arguments, the device udid, the preferred address from
 * LocationManager2 and SubmitOrderPresenter's cached start address. Its response handler clears
 * and then refills global state in AppState and AppGlobals.locationApi, optionally posts a
 * NearbyDriversEvent, and only then forwards the raw JSON to the caller's listener. The other
 * request methods pass the caller's listeners straight to JsonRequest without parsing.
 * updateOrderItemFlag is a small helper that edits an AdConfig item in place.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.core.config2.model.AdConfig;
import cn.obbetor.android.client.core.events.NearbyDriversEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderPresenter;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.model.beans.BubbleInfo;
import cn.obbetor.android.client.beans.DefineLongInstance;
import cn.obbetor.android.client.beans.DriverBackground;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.UdidManager;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 司机相关接口
 */
public class DriverApi extends BaseRequest implements ApiMethods {


    /**
     * 获取司机列表
     */
    public static JsonRequest getNearbyDrivers(String business, String origin, String sms, LatLng customerPoint, final LatLng location, boolean getNearbyInfo, String source, String channel, int order_number, final Listener<JSONObject> listener, ErrorListener errorListener) {
        // With no location, nothing is built or queued and the method returns null, so neither
        // listener is ever called.
        if (location == null) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", NEARBY);
        // Customer coordinates are optional and are only sent when customerPoint is non-null.
        if (customerPoint != null) {
            maps.put("customer_lat", String.valueOf(customerPoint.latitude));
            maps.put("customer_lng", String.valueOf(customerPoint.longitude));
        }

        maps.put("udid", UdidManager.getInstance().getUdid());
        if (!TextUtils.isEmpty(business)) {
            maps.put("business", business);
        }

        maps.put("origin", "30100");

        // The city id comes from the preferred address and falls back to "0" when there is no
        // preferred address or its cityId is empty.
        if (LocationManager2.getInstance().getPreferredAddress() != null && !TextUtils.isEmpty(LocationManager2.getInstance().getPreferredAddress().cityId)) {
            maps.put("city_id", LocationManager2.getInstance().getPreferredAddress().cityId);
        } else {
            maps.put("city_id", "0");
        }


        // An empty source or channel is replaced by a default ("0", or the Multi order type code)
        // and also forces getNearbyInfo to true. For example, source "" with getNearbyInfo false
        // sends source "0", and the handler then also updates nearby info and the dynamic fee.
        if (!TextUtils.isEmpty(source)) {
            maps.put("source", source);
        } else {
            maps.put("source", "0");
            getNearbyInfo = true;
        }
        if (!TextUtils.isEmpty(channel)) {
            maps.put("channel", channel);
        } else {
            maps.put("channel", OrderType.Multi.getCode());
            getNearbyInfo = true;
        }
        // For example, order_number 2 is sent as the string "2".
        maps.put("order_number", "" + order_number);

        // The service-area check uses the location argument, not the cached start address. It runs
        // after the map is filled but before anything is queued, so a point outside the area
        // returns null without sending.
        if (!AddressInfo2.isInServiceArea(location.latitude, location.longitude)) {
            return null;
        }

        // A cached start address takes precedence for the sent coordinates. The location argument
        // still drives the service-area check above and is stored as AppState.lastLocation.
        if (SubmitOrderPresenter.cachedStartAddress != null) {
            maps.put("latitude", String.valueOf(SubmitOrderPresenter.cachedStartAddress.latitude));
            maps.put("longitude", String.valueOf(SubmitOrderPresenter.cachedStartAddress.longitude));
        } else {
            maps.put("latitude", String.valueOf(location.latitude));
            maps.put("longitude", String.valueOf(location.longitude));
        }

        // getNearbyInfo is reassigned above, so it is not effectively final; the anonymous
        // listener can only capture this final copy.
        final boolean isGetNearbyInfo = getNearbyInfo;
        JsonRequest nearbyDriversRequest = new JsonRequest(Request.Method.POST, maps,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response leaves all global state untouched and does not call the
                        // caller's listener.
                        if (response == null) {
                            return;
                        }
                        try {
                            List<DriverInfo> drivers = new ArrayList<>();
                            //清空不用的数据
                            AppGlobals.locationApi.setNearbyInfo(null);
                            AppState.setDriverList(null);

                            // Without driverList, ja is null and the list is treated as empty.
                            JSONArray ja = response.optJSONArray("driverList");
                            int driverLength = ja == null ? 0 : ja.length();
                            int notBusyNum = 0;
                            for (int i = 0; i < driverLength; i++) {
                                JSONObject jo = ja.optJSONObject(i);
                                DriverInfo info = new DriverInfo(jo);
                                info.setBooking_id(jo.optString("booking_id"));
                                drivers.add(info);
                                // Only drivers whose state is exactly "0" are counted; for
                                // example, states "0", "1", "0" give notBusyNum 2.
                                if ("0".equals(info.getState())) {
                                    ++notBusyNum;
                                }
                            }

                            //保存到内存中
                            AppState.setDriverList(drivers);
                            //设置最后一次请求代驾的位置
                            AppState.lastLocation = location;

                            if (isGetNearbyInfo) {
                                int isLongDistance = response.optInt("is_long_distance");
                                int minutesToArrive = response.optInt("minutes_to_arrive");
                                String subsidy = response.optString("subsidy");
                                String nearest_distance = response.optString("nearest_distance");
                                String common_warm_prompt = response.optString("common_warm_prompt");
                                JSONObject available_incr_service = response.optJSONObject("available_incr_service");
                                NearbyInfo info = new NearbyInfo(isLongDistance, minutesToArrive, subsidy, nearest_distance, common_warm_prompt, available_incr_service);
                                // With no free drivers the count is not set, so NearbyInfo keeps
                                // whatever its constructor gives.
                                if (notBusyNum > 0) {
                                    info.setNo_busy_num(notBusyNum);
                                }
                                AppGlobals.locationApi.setNearbyInfo(info);

                                // 动态加价
                                double value = response.optDouble("dynamic_fee", 0.0);
                                // dynamic_fee, dynamic_rate and fee_max fall back to 0.0 when
                                // missing.
                                double value2 = response.optDouble("dynamic_rate", 0.0);
                                double value3 = response.optDouble("fee_max", 0.0);
                                // The DynamicFeeInfo object is created once and then updated in
                                // place, so code holding a reference to it sees the new values.
                                if (AppState.dynamicFeeInfo == null) {
                                    AppState.dynamicFeeInfo = new DynamicFeeInfo(value, value2, value3);
                                } else {
                                    AppState.dynamicFeeInfo.update(value, value2, value3);
                                }


                                // The optional "data" object becomes a DefineLongInstance. Missing
                                // int fields become 0, and max_tip is stored in max_fee. When
                                // "data" is absent, the stored instance is cleared to null, so
                                // values from an earlier response do not linger.
                                JSONObject defineLongJson = response.optJSONObject("data");
                                if (defineLongJson != null) {
                                    int flag = defineLongJson.optInt("flag");
                                    int max_fee = defineLongJson.optInt("max_tip");
                                    int per_kilometer_price = defineLongJson.optInt("per_kilometer_price");
                                    int per_kilometer_time = defineLongJson.optInt("per_kilometer_time");
                                    int reach_time = defineLongJson.optInt("reach_time");
                                    int start_kilometer = defineLongJson.optInt("start_kilometer");

                                    DefineLongInstance defineLongInstance = new DefineLongInstance();
                                    defineLongInstance.flag = flag;
                                    defineLongInstance.max_fee = max_fee;
                                    defineLongInstance.per_kilometer_price = per_kilometer_price;
                                    defineLongInstance.per_kilometer_time = per_kilometer_time;
                                    defineLongInstance.reach_time = reach_time;
                                    defineLongInstance.start_kilometer = start_kilometer;
                                    AppState.setDefineLongInstance(defineLongInstance);
                                } else {
                                    AppState.setDefineLongInstance(null);
                                }

                                // The event is posted only after all AppState updates in this
                                // branch, so subscribers read fresh state. dynamicFee is the raw
                                // dynamic_fee value, 0.0 if absent.
                                NearbyDriversEvent event = new NearbyDriversEvent(true);
                                event.driverList = drivers;
                                event.dynamicFee = value;
                                event.nearbyInfo = info;

                                AppGlobals.adEventBus.post(event);
                            }

                            // The bubble is read whether or not isGetNearbyInfo is set. Unlike the
                            // define-long data, a missing bubble leaves the previous configText in
                            // place.
                            JSONObject bubble = response.optJSONObject("bubble");
                            if (bubble != null) {
                                BubbleInfo info = new BubbleInfo();
                                info.text = bubble.optString("text");
                                info.prefix = bubble.optString("prefix");
                                info.confirmText = bubble.optString("confirm_text");

                                AppState.configText = info;
                            }
                            // The caller's listener runs last and inside the try block. It is
                            // skipped if any earlier step throws, and an exception it throws is
                            // itself only logged.
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        } catch (Exception e) {
                            AppUtil.logException(e);
                        }
                    }

                }, errorListener);
        // errorListener is handed both to the JsonRequest and to the queue's add call.
        requestQueue.add(nearbyDriversRequest, errorListener);
        return nearbyDriversRequest;
    }

    /** 根据flag更新对应项的启用状态 */
    public static void updateOrderItemFlag(AdConfig config, int adviewID, String flag) {
        // The flag is always stored. "0" disables the item and "1" enables it, while any other
        // value leaves enabled as it was.
        config.items.get(adviewID).flag = flag;
        if (flag.equals("0")) {
            config.items.get(adviewID).enabled = false;
        } else if (flag.equals("1")) {
            config.items.get(adviewID).enabled = true;
        }
    }

    /**
     * 城市活动
     */
    public static RequestHandle getCityActivity(AddressInfo2 info2, ResponseListener<DriverBackground> listener) {
        // A null address means no request and a null return.
        if (info2 == null) {
            return null;
        }

        // createParams takes alternating key and value arguments, here the method plus the
        // address's coordinates and city name.
        Map<String, String> map = createParams("method", "c.city.activity", "latitude", info2.latitude, "longitude", info2.longitude, "cityName", info2.getCityName());
        RequestHandle handle = new RequestHandle(map);
        // The handle is given the target class and the "image_data" key along with the caller's
        // listener.
        handle.send(DriverBackground.class, "image_data", listener);
        return handle;
    }


    /**
     * 获取司机信息
     */
    public static JsonRequest getDriverInfo(String driverId, final Listener<JSONObject> listener,
                                            ErrorListener errorListener) {

        // An empty driver id sends nothing and returns null.
        if (TextUtils.isEmpty(driverId)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", "c.driver.info");
        maps.put("driver_id", driverId);

        // The passenger position is optional and is only added when a preferred address exists,
        // formatted by string concatenation.
        AddressInfo2 preferredAddress = LocationManager2.getInstance().getPreferredAddress();
        if (preferredAddress != null) {
            maps.put("lat", preferredAddress.latitude + "");
            maps.put("lng", preferredAddress.longitude + "");
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);


        return request;

    }

    /** A page of a driver's reviews (c.driver.comment.list); the answer holds "commentList". */
    public static JsonRequest getComments(String driverId, int pageNo, int pageSize, final Listener<JSONObject> listener,
                                          ErrorListener errorListener) {
        // There are no argument or token checks here, and the driver key is "driverID", unlike
        // "driver_id" in getDriverInfo.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", "c.driver.comment.list");
        maps.put("driverID", driverId);
        maps.put("pageNo", String.valueOf(pageNo));
        maps.put("pageSize", String.valueOf(pageSize));
        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        RequestManager.getRequestQueue().add(request, errorListener);
        return request;
    }
}
