/*
 * Static helpers that build parameter maps for the client's ad, banner, recommendation, welcome
 * and red-packet API calls and send them. Most methods build a map with createParams, wrap it in a
 * RequestHandle, call send with the expected response type and the caller's listener, and return
 * the handle to the caller. requestWelcome alone gives its handle the shared parser built from
 * typeRegistry, and it adds its own listener to fill in the parsed AdConfig. Red-packet requests
 * share the static lastRedPacketTime through isRepeatedRequest, which drops calls made within 3
 * seconds of the last accepted one. The receipt call skips RequestHandle and adds a GsonRequest
 * straight to the RequestManager queue.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;
import android.util.Log;

import cn.obbetor.android.client.api.parser.ResponseParser;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.ad.model.ActivityInfo2;
import cn.obbetor.android.client.ad.model.AdConfig;
import cn.obbetor.android.client.ad.model.AdPicItem;
import cn.obbetor.android.client.ad.model.HomeAdGroup;
import cn.obbetor.android.client.ad.model.HomeAdItem;
import cn.obbetor.android.client.ad.model.OrderAd;
import cn.obbetor.android.client.ad.model.OrderAdResponse;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.daijia.DrawerResponse;
import cn.obbetor.android.client.daijia.DriverAskResponse;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class AppRequests extends BaseRequest implements ApiMethods {

    /**
     * Built once and shared. requestWelcome is the only method here that passes
     * typeRegistry.build() to its handle, so these list and group types are available when the
     * welcome response is parsed.
     */
    private static ResponseParser typeRegistry = new ResponseParser(
            TypeUtils.newParameterizedType(List.class, HomeAdItem.class),
            TypeUtils.newParameterizedType(List.class, AdConfig.AdConfigItem.class),
            TypeUtils.newParameterizedType(List.class, String.class),
            HomeAdGroup.class);

    /**
     * currentPage is turned into a string by concatenation, so page 2 is sent as "2". The response
     * is parsed as one DrawerResponse.
     */
    public static RequestHandle requestHomeRecommend(int currentPage, String subType, String cityId ,ResponseListener<DrawerResponse> listener) {
        Map<String, String> map = BaseRequest.createParams("method", "c.recommend.home_page_recommend",
                "order_city_id", cityId,
                "current_page", currentPage + "", "sub_type", subType
        );

        RequestHandle requestHandle = new RequestHandle(map);
        requestHandle.send(DrawerResponse.class, listener);
        return requestHandle;
    }


    /**
     * info must not be null, because its coordinates and city name are read directly. Unlike the
     * other senders here, send also receives the extra string "act" between the type and the
     * listener.
     */
    public static RequestHandle requestMyBanner(AddressInfo2 info, ResponseListener<AdPicItem> listener) {
        Map<String, String> map = createParams("method", "c.my.banner",
                "latitude", info.latitude, "longitude", info.longitude,
                "cityName", info.getCityName());
        RequestHandle requestHandle = new RequestHandle(map);
        requestHandle.send(AdPicItem.class, "act", listener);
        return requestHandle;
    }

    public static RequestHandle requestOrderBanner(AddressInfo2 info, ResponseListener<List<OrderAd>> listener) {
        Map<String, String> map = createParams("method", "c.order.banner",
                "latitude", info.latitude, "longitude", info.longitude,
                "cityName", info.getCityName());
        RequestHandle requestHandle = new RequestHandle(map);
        // List<OrderAd> is built as a runtime parameterized type because a class literal cannot
        // carry the element type. send is therefore asked for a list of OrderAd, not a single
        // object.
        requestHandle.send(TypeUtils.newParameterizedType(List.class, OrderAd.class), listener);
        return requestHandle;
    }

    public static RequestHandle requestDriverAsk(String subBusiness, ResponseListener<DriverAskResponse> listener) {
        Map<String, String> map = createParams("method", "c.order.get_driver_ask",
                "sub_bussiness", subBusiness);
        RequestHandle requestHandle = new RequestHandle(map);
        requestHandle.send(DriverAskResponse.class, listener);
        return requestHandle;
    }

    public static RequestHandle requestWelcome(AddressInfo2 addressInfo, boolean needHomeAd, boolean needHomeDiscovery, ResponseListener<AdConfig> listener) {
        // Each boolean flag is sent as "1" for true and "0" for false. For example,
        // needHomeAd=true and needHomeDiscovery=false send need_home_ad=1 and
        // need_home_discovery=0.
        Map<String, String> map = createParams("method", "c.welcome",
                "latitude", addressInfo.latitude,
                "longitude", addressInfo.longitude,
                "cityName", addressInfo.getCityName(),
                "need_home_ad", needHomeAd ? "1" : "0",
                "need_home_discovery", needHomeDiscovery ? "1" : "0");
        RequestHandle requestHandle = new RequestHandle(typeRegistry.build(), map);

        //处理数据
        requestHandle.send(AdConfig.class, new ResponseListener<AdConfig>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, AdConfig adConfig) {
                // This internal listener is passed ahead of the caller's listener. When the parsed
                // AdConfig has a homeAd, it copies the discovery and business-promotion lists from
                // AdConfig's getters into it; with no homeAd the object is left unchanged.
                if (adConfig.homeAd != null) {
                    adConfig.homeAd.discoveries = adConfig.getHomeDiscoveries();
                    adConfig.homeAd.promotions = adConfig.getHomeBusinessPromotions();
                }
            }

            // Errors are ignored here, because this listener only post-processes successful
            // results; the caller's listener is passed to send separately.
            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
            }
        }, listener);
        return requestHandle;
    }


    // 红包最后一次请求的时间
    private static long lastRedPacketTime;

    /**
     * 发送请求红包接口
     * 内部已经判断了在3秒内重复请求的接口将会被抛弃
     *
     * @param redPacketTrigger 触发红包的条件
     * @param listener         返回结果
     */
    public static RequestHandle requestRedPacket(String redPacketTrigger, ResponseListener<ActivityInfo2> listener) {
        Log.e("RedPacketManager", ">>>  请求红包接口");

        // 如果在3秒内重复触发 就直接抛弃掉
        if (isRepeatedRequest()) {
            Logger.d("RedPacketManager", "5秒内重复请求红包接口，抛弃掉", new Object[0]);
            if (listener != null) {
                // 回调方法，抛弃
                listener.onError(null, new VolleyError("3秒内重复请求，被抛弃"));
            }
            // A dropped request returns null and reports onError with a null handle. Callers must
            // null-check both the return value and the handle they receive in onError.
            return null;
        }

        // 地址信息
        AddressInfo2 addressInfo2 = LocationManager2.getInstance().getPreferredAddress();
        // With no preferred address, both coordinates are sent as the int 0. The same method path
        // is sent twice, as method and as apiMethod.
        Map<String, String> params = createParams("method", "v1/api/activity/landing-award", "apiMethod", "v1/api/activity/landing-award",
                "service", "ecap", "triggerChannel", "App",
                "version", UpgradeManager.getVersionName(), "platform", "android", "triggerAction", redPacketTrigger,
                "longitude", addressInfo2 != null ? addressInfo2.longitude : 0, "latitude",
                addressInfo2 != null ? addressInfo2.latitude : 0);



        //城市ID
        if (LocationManager2.getInstance().getPreferredAddress() != null && !TextUtils.isEmpty(LocationManager2.getInstance().getPreferredAddress().cityId)) {
            // A preferred address with a non-empty cityId supplies the city; with no address, or a
            // null or empty cityId, "0" is sent.
            params.put("cityId", LocationManager2.getInstance().getPreferredAddress().cityId);
        } else {
            params.put("cityId", "0");
        }
        RequestHandle handle = new RequestHandle(params);
        handle.send(ActivityInfo2.class, listener);
        return handle;
    }
    /**
     * 判断是否是3秒内重复请求
     */
    public static boolean isRepeatedRequest() {
        // Checking also records the time, so calling this outside requestRedPacket uses up the
        // window. lastRedPacketTime starts at 0, so the first call sees the whole epoch time as
        // its duration and is accepted.
        long currentTime = System.currentTimeMillis();
        // 当前时间和上次请求时间差
        long duration = currentTime - lastRedPacketTime;
        // The window is strictly between 0 and 3000 ms. A duration of 0 (same millisecond) or a
        // negative one (clock set back) counts as a new request. Only accepted calls move
        // lastRedPacketTime, so the window runs from the last accepted call: after acceptance at
        // t, calls at t+1200 and t+2500 are dropped, and t+3000 is accepted and starts a new
        // window.
        if (0 < duration && duration < 3000) {
            return true;
        } else {
            lastRedPacketTime = currentTime;
        }
        return false;
    }

    public static int CODE_2 = 2;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_6 = 6;
    public static int CODE_7 = 7;
    /**
     * 红包奖励领取回执
     */
    public static GsonRequest<BaseActivityInfo> requestLandingAwardReceipt(String activityId, String awardId, String receiptType, String triggerAction, Response.Listener<BaseActivityInfo> listener, Response.ErrorListener errorListener) {
        // Same fixed fields as the red-packet call, plus activity, award and receipt type; cityId
        // follows the same "0" fallback below.
        Map<String, String> params = createParams("method", "v1/api/activity/landing-award/receipt", "apiMethod",
                "v1/api/activity/landing-award/receipt", "service", "ecap", "activityId", activityId,
                "version", UpgradeManager.getVersionName(), "platform", "android", "awardId", awardId,
                "receiptType", receiptType, "triggerChannel", "App", "triggerAction", triggerAction);

        RequestQueue requestQueue = RequestManager.getRequestQueue();
        //城市ID
        if (LocationManager2.getInstance().getPreferredAddress() != null && !TextUtils.isEmpty(LocationManager2.getInstance().getPreferredAddress().cityId)) {
            params.put("cityId", LocationManager2.getInstance().getPreferredAddress().cityId);
        } else {
            params.put("cityId", "0");
        }
        // This is a POST GsonRequest added directly to the shared queue, not sent through
        // RequestHandle. errorListener is handed both to the request and to queue.add, and the
        // returned object is the request already queued.
        GsonRequest<BaseActivityInfo> gsonRequest = new GsonRequest<BaseActivityInfo>(Request.Method.POST,
                BaseActivityInfo.class,
                params,
                listener, errorListener);
        requestQueue.add(gsonRequest, errorListener);
        return gsonRequest;
    }

    /**
     * info must be non-null. The parameters match requestOrderBanner's, but the response is parsed
     * as one OrderAdResponse.
     */
    public static RequestHandle requestProcessAd(AddressInfo2 info, ResponseListener<OrderAdResponse> listener) {
        Map<String, String> map = createParams("method", "c.order.processad",
                "latitude", info.latitude, "longitude", info.longitude,
                "cityName", info.getCityName());
        RequestHandle requestHandle = new RequestHandle(map);
        requestHandle.send(OrderAdResponse.class, listener);
        return requestHandle;
    }
}
