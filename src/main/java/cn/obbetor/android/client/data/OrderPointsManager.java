/*
 * Caches points data per order id in a static table and passes fetch results to registered
 * listeners. On success, updateOrderPoints replaces the cached entry and calls
 * onOrderPointsChanged on every listener. On failure, the cache is left untouched and listeners
 * get onOrderPointsError with the network state.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.OrderPointsInfo;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class OrderPointsManager {
    /**
     * Hashtable rejects null keys and values, so a null order id, or a successful reply with null
     * points, throws NullPointerException.
     */
    private static Hashtable<String, OrderPointsInfo> orderTraces = new Hashtable<String, OrderPointsInfo>();

    /**
     * Public and mutable. addListener keeps one entry per listener, and notifications walk the
     * list in registration order.
     */
    public static List<OrderPointsListener> listeners = new ArrayList<OrderPointsListener>();

    /**
     * Returns null for an order that has not been fetched successfully or has since been removed.
     */
    public static OrderPointsInfo getOrderPoints(String orderId) {
        if (orderTraces.containsKey(orderId)) {
            return orderTraces.get(orderId);
        } else {
            return null;
        }
    }

    public static void removeOrderTrace(String orderId) {
        if (orderTraces.containsKey(orderId)){
            orderTraces.remove(orderId);
        }
    }

    public static void updateOrderPoints(final String orderId) {
        NetOrder.getPoints(UserStatusManager.getToken(), orderId, new Action3<Integer, OrderPointsInfo, String>() {

            @Override
            public void run(Integer netState, OrderPointsInfo points, String errorMsg) {
                // Only state 0 counts as success.
                if (netState == 0) {
                    // 网络访问成功
                    orderTraces.put(orderId, points);
                    onPointsChanged(orderId, points);

                } else {
                    onPointsError(orderId, netState);
                }
            }
        });
    }

    public static void addListener(OrderPointsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OrderPointsListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private static void onPointsChanged(String orderId, OrderPointsInfo orderPoints) {
        for (OrderPointsListener listener : listeners) {
            listener.onOrderPointsChanged(orderId, orderPoints);
        }
    }

    private static void onPointsError(String orderId, int netState) {
        for (OrderPointsListener listener : listeners) {
            listener.onOrderPointsError(orderId, netState);
        }
    }

    public interface OrderPointsListener {
        void onOrderPointsChanged(String orderId, OrderPointsInfo orderPoints);
        void onOrderPointsError(String orderId, int netState);
    }
}
