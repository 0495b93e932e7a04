/*
 * Keeps a growing route trace per order and notifies listeners when it changes. Each
 * updateOrderTrace asks only for data after the cached trace's last time. It appends the reply to
 * the cached trace, or caches the reply as the first one, then calls onOrderTraceChanged; failures
 * call onOrderTraceError. A per-order update counter makes only the reply to the latest request
 * count, so replies to older requests are dropped.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class OrderTraceManager {
    private static Hashtable<String, OrderTraceInfo> orderTraces = new Hashtable<String, OrderTraceInfo>();
    /**
     * Per-order count of requests started. A reply is accepted only if the count still equals the
     * value taken when its request began.
     */
    private static Hashtable<String, Integer> updateIndex = new Hashtable<String, Integer>();
    private static final String SYNC_UPDATE_INDEX = "SYNC_UPDATE_INDEX";

    public static List<OrderTraceListener> listeners = new ArrayList<OrderTraceListener>();

    public static OrderTraceInfo getOrderTrace(String orderId) {
        if (orderTraces.containsKey(orderId)) {
            return orderTraces.get(orderId);
        } else {
            return null;
        }
    }

    public static void removeOrderTrace(String orderId) {
        if (orderTraces.containsKey(orderId)) {
            orderTraces.remove(orderId);
        }
    }

    public static void updateOrderTrace(final String orderId) {
        // Example: two quick calls set the count to 1, then 2. When the first reply arrives the
        // count reads 2, so that reply is discarded and only the second one is merged.
        final int updateIndex = getUpdateIndex(orderId) + 1;
        setUpdateIndex(orderId, updateIndex);
        // With no cached trace the request starts from time 0; otherwise it starts one past the
        // last time already held, so a lastTime of 120 asks from 121.
        int time = 0;
        OrderTraceInfo trace = getOrderTrace(orderId);
        if (trace != null) {
            time = trace.getLastTime() + 1;
        }
        NetOrder.getTrace(UserStatusManager.getToken(), orderId, time, new Action3<Integer, OrderTraceInfo,String>() {

            @Override
            public void run(Integer netState, OrderTraceInfo netTrace, String errorMsg) {
                // Stale replies return before touching the cache or listeners, so neither a
                // success nor an error is reported for them.
                if (getUpdateIndex(orderId) != updateIndex) {
                    Logger.d("NEWORDER", "arrive_desc INDEX RETURN");
                    return;
                }
                if (netState == 0) {
                    // 如果已经在保存的trace进行合并，没有则直接使用返回数据
                    OrderTraceInfo localTrace = getOrderTrace(orderId);
                    if (localTrace != null) {
                        Logger.d("NEWORDER", "arrive_desc MERGE");
                        // Merging changes the cached object in place, so listeners receive the
                        // same instance on every update.
                        mergeTrace(localTrace, netTrace);
                    } else {
                        Logger.d("NEWORDER", "arrive_desc NEW");
                        localTrace = netTrace;
                        orderTraces.put(orderId, localTrace);
                    }
                    onTraceChanged(orderId, localTrace);
                } else {
                    // 网络错误
                    onTraceError(orderId, netState);
                }
            }
        });
        // A points request is sent alongside the trace request. With a null callback, its reply is
        // not handled in this class.
        NetOrder.getPoints(UserStatusManager.getToken(), orderId, null); // 获取里程

    }


    public static void addListener(OrderTraceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OrderTraceListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Appends the reply's arrival and drive points after the existing ones, then moves lastTime to
     * the reply's value, which the next request starts after.
     */
    private static void mergeTrace(OrderTraceInfo localTrace, OrderTraceInfo pullingTrace) {
        localTrace.getArrivalPoints().addAll(pullingTrace.getArrivalPoints());
        localTrace.getDrivePoints().addAll(pullingTrace.getDrivePoints());
        localTrace.setLastTime(pullingTrace.getLastTime());
    }

    private static int getUpdateIndex(String orderId) {
        int index = 0;
        synchronized (SYNC_UPDATE_INDEX) {
            if (updateIndex.containsKey(orderId)) {
                index = updateIndex.get(orderId);
            } else {
                // Seeds an unseen order with 0, so its first request uses count 1.
                updateIndex.put(orderId, 0);
            }
        }
        return index;
    }

    private static void setUpdateIndex(String orderId, int index) {
        synchronized (SYNC_UPDATE_INDEX) {
            updateIndex.put(orderId, index);
        }
    }

    private static void onTraceChanged(String orderId, OrderTraceInfo orderTrace) {
        for (OrderTraceListener listener : listeners) {
            listener.onOrderTraceChanged(orderId, orderTrace);
        }
    }

    private static void onTraceError(String orderId, int netState) {
        for (OrderTraceListener listener : listeners) {
            listener.onOrderTraceError(orderId, netState);
        }
    }

    public interface OrderTraceListener {
        void onOrderTraceChanged(String orderId, OrderTraceInfo orderTrace);

        void onOrderTraceError(String orderId, int netState);
    }
}
