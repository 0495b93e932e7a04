/*
 * Caches cost estimates in three static maps that are shared with RetryErrorListener and
 * RetryRunnable. estimateCosts holds local estimates keyed by origin address. pendingCosts marks
 * addresses whose estimate is being confirmed. cachedCosts holds confirmed or server-fetched costs
 * keyed by a cost key, which is the start address for appointment orders and the order id
 * otherwise. Lookups prefer cachedCosts and fall back to estimateCosts. Every successful request
 * stores its result in cachedCosts and posts an EstimateCostEvent on adEventBus. blockedKeys stops
 * the detail fetches from asking again for a key that failed with ApiError code 4, until
 * submitCost succeeds for that key.
 */
package cn.obbetor.android.client.order.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.order.booking.OrderContext;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.core.event.EstimateCostEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EstimateCostCache {

    private static SharedPreferences preferences;
    /**
     * Local estimates keyed by origin address. putEstimateCost fills it, and so does
     * RetryErrorListener after the last retry fails, which is why it is package-visible.
     */
    static HashMap<String, EstimateCost> estimateCosts = new HashMap<String, EstimateCost>();
    /**
     * Keyed by the origin address passed to requestCostWithRetry. An entry is added before the
     * confirming call and removed on success or by RetryRunnable just before a retry.
     */
    static HashMap<String, EstimateCost> pendingCosts = new HashMap<String, EstimateCost>();
    /**
     * Keyed by cost key, so one map can hold entries keyed by start address or by order id,
     * depending on order type.
     */
    private static HashMap<String, EstimateCost> cachedCosts = new HashMap<String, EstimateCost>();
    /**
     * A list, so contains and remove are linear scans. Callers check contains before adding, so
     * repeat failures do not add the same key twice.
     */
    private static List<String> blockedKeys = new ArrayList<String>();
    private static String prefsName = "FILE_ESTIMITE";

    /**
     * A confirmed cost wins over a local one. For example, if "A" is in both maps, the cachedCosts
     * value is returned. Because only the address is used as the key, confirmed costs stored under
     * an order id are never found here.
     */
    public static EstimateCost getEstimateCost(String originAddress) {
        if (TextUtils.isEmpty(originAddress)) {
            return null;
        }

        EstimateCost cost = null;

        if (cachedCosts.containsKey(originAddress)) {// 已和服务器端确认
            cost = cachedCosts.get(originAddress);
        }

        if (cost == null && estimateCosts.containsKey(originAddress)) {// 从本地缓存获取
            cost = estimateCosts.get(originAddress);
        }

        return cost;
    }

    public static EstimateCost getEstimateCostForOrder(OrderContext orderContext, OrderItem orderItem) {
        EstimateCost cost = null;

        // A null context gives a null key, so only the estimateCosts fallback could apply, and
        // that is skipped too when the context is null.
        String key = orderContext == null ? null : getCostKey(orderContext, orderItem);

        if (!TextUtils.isEmpty(key) && cachedCosts.containsKey(key)) {
            cost = cachedCosts.get(key);
        }

        // The fallback always looks up the start address, even when the cost key was an order id.
        if (cost == null && orderContext != null) {
            String originAddress = orderContext.getStartAddress();
            if (estimateCosts.containsKey(originAddress)) {
                cost = estimateCosts.get(originAddress);
            }
        }

        return cost;
    }

    private static String getCostKey(OrderContext orderContext, OrderItem orderItem) {
        // Appointment orders key on the start address. Other orders key on the order id, or null
        // when there is no item, which every caller treats as "do nothing".
        return orderContext.getPage().getOrderType() == OrderType.Appointment ? orderContext.getStartAddress()
                : (orderItem != null ? orderItem.orderId : null);
    }

    public static void putEstimateCost(String originAddress, EstimateCost cost) {
        estimateCosts.put(originAddress, cost);
    }

    public static void prefetchCost(String originAddress) {
        // The address serves as both the local-estimate key and the cost key, so a confirmed
        // result lands where getEstimateCost can find it.
        requestCostWithRetry(originAddress, originAddress, 0);
    }

    public static void prefetchCostForOrder(OrderContext orderContext, OrderItem orderItem) {
        if (orderContext == null) {
            return;
        }

        String originAddress = orderContext.getStartAddress();
        requestCostWithRetry(originAddress, getCostKey(orderContext, orderItem), 0);
    }

    /**
     * key names the local estimate and the pending marker, and costKey is where the confirmed cost
     * is stored. retryCount starts at 0 and RetryRunnable increments it. Nothing is sent unless a
     * local estimate exists for key.
     */
    static void requestCostWithRetry(final String key, final String costKey, final int retryCount) {

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(costKey)) {
            // 首先判断如果为空则直接返回
            return;
        }
        if (TextUtils.isEmpty(costKey)) {
            return;
        }

        // 如果已经存在，则不重新请求
        if (cachedCosts.containsKey(costKey)) {
            return;
        }

        if (pendingCosts.containsKey(key)) {
            return;
        }

        if (estimateCosts.containsKey(key)) {
            final EstimateCost cost = estimateCosts.get(key);
            // Marking the address pending before the call makes any other prefetch for it return
            // early while this one is outstanding.
            pendingCosts.put(key, cost);
            OrderApi2.fetchCostEstimate(costKey, cost.seq, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // The local estimate object itself is stored as confirmed. The response body
                    // is not parsed.
                    cachedCosts.put(costKey, cost);
                    AppGlobals.adEventBus.post(new EstimateCostEvent(cost));
                    if (pendingCosts.containsKey(key)) {
                        pendingCosts.remove(key);
                    }
                }

            }, new RetryErrorListener(retryCount, key, cost, costKey));
        }
    }

    /**
     * dispatchSeq is both the request key and the cache key, and the order type is fixed to
     * Appointment. Only an ApiError with code 4 blocks the key. Any other failure is dropped
     * without retry, so a later call may try again.
     */
    public static void requestCost(final String address, final String dispatchSeq) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(dispatchSeq)) {
            // 首先判断如果为空则直接返回
            return;
        }
        // 如果已经存在，则不重新请求
        if (cachedCosts.containsKey(dispatchSeq)) {
            return;
        }

        if (pendingCosts.containsKey(dispatchSeq)) {
            return;
        }

        if (blockedKeys.contains(dispatchSeq)) {
            return;
        }
        OrderApi2.fetchCostEstimateDetail(dispatchSeq, OrderType.Appointment.getCode(), address, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                EstimateCost cost = new EstimateCost();
                // A fresh EstimateCost is filled from the response rather than reusing a local
                // estimate.
                cost.parserJson(response);
                cachedCosts.put(dispatchSeq, cost);
                AppGlobals.adEventBus.post(new EstimateCostEvent(cost));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof ApiError && ((ApiError) error).code == 4) {
                    blockedKeys.add(dispatchSeq);
                }
            }
        });
    }

    /**
     * Unlike requestCost, this does not check cachedCosts or pendingCosts, so an unblocked key is
     * always fetched again and any cached value is overwritten. On a null context, an empty key or
     * a blocked key it returns without invoking the callback.
     */
    public static void fetchCost(OrderContext context, OrderItem orderItem, final ResultCallback<Boolean> callback) {
        if (context == null) {
            return;
        }
        final String key = getCostKey(context, orderItem);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (blockedKeys.contains(key)) {
            return;
        }

        OrderApi2.fetchCostEstimateDetail(
                key,
                context.getPage().getOrderType().getCode(),
                context.getPage().getAddress(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EstimateCost cost = new EstimateCost();
                        cost.parserJson(response);
                        cachedCosts.put(key, cost);
                        AppGlobals.adEventBus.post(new EstimateCostEvent(cost));
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        // The error text is shown to the user after the callback runs.
                        ToastUtil.showMessage(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Sends the page coordinates, the contact info, the booking phone and the item subsidy for the
     * cost key. blockedKeys is not consulted, so this request can still reach the server for a
     * blocked key.
     */
    public static void submitCost(OrderContext context, OrderItem orderItem, AddressInfo2 contactInfo, final ResultCallback<Boolean> callback) {
        if (context == null) {
            return;
        }

        // Only latitude and longitude are copied into this new address object. Its other fields
        // keep their defaults.
        AddressInfo2 info = new AddressInfo2();
        info.latitude = context.getPage().getLatitude();
        info.longitude = context.getPage().getLongitude();

        final String customerTel = context.getBookingInfo().phone;
        final String key = getCostKey(context, orderItem);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        OrderApi2.fetchCostEstimateByLocation(key, info, contactInfo, customerTel, "0",
                orderItem == null ? null : orderItem.subsidy,
                false, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                EstimateCost cost = new EstimateCost();
                cost.parserJson(response);
                cachedCosts.put(key, cost);
                // A successful submission lifts the code-4 block, so later detail fetches for this
                // key are allowed again.
                blockedKeys.remove(key);
                AppGlobals.adEventBus.post(new EstimateCostEvent(cost));
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false);
                }
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    public static void requestCostIfAbsent(OrderContext context, OrderItem orderItem) {
        // An order item is required here even for appointment orders, whose key does not use it.
        if (context == null || orderItem == null) {
            return;
        }

        final String key = getCostKey(context, orderItem);
        if (cachedCosts.containsKey(key)) {
            return;
        }

        // The pending check uses the start address, because that is the key requestCostWithRetry
        // marks, not the cost key.
        if (pendingCosts.containsKey(context.getStartAddress())) {
            return;
        }

        if (blockedKeys.contains(key)) {
            return;
        }

        OrderApi2.fetchCostEstimateDetail(
                key,
                context.getPage().getOrderType().getCode(),
                context.getPage().getAddress(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EstimateCost cost = new EstimateCost();
                        cost.parserJson(response);
                        cachedCosts.put(key, cost);
                        AppGlobals.adEventBus.post(new EstimateCostEvent(cost));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Other failures are silent and leave the key unblocked.
                        if (error instanceof ApiError && ((ApiError) error).code == 4) {
                            blockedKeys.add(key);
                        }
                    }
                });
    }

}
