/*
 * A process-wide registry that keeps one OrderSyncMapDisplay per order number and drives all of
 * them against a single shared map. init must be called before addOrder. It first releases any
 * earlier state, so re-initializing destroys every tracked display. Lifecycle calls fan out to
 * every display, while the update methods send data to one display by key and silently ignore keys
 * that were never added or have been removed.
 */
package cn.obbetor.android.client.map;

import android.content.Context;

import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.order.booking.OrderType;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.synchronization.SynchronizationUtil;

import java.util.HashMap;
import java.util.Map;

public class SyncOrderManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static SyncOrderManager INSTANCE = new SyncOrderManager();

    public static SyncOrderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by the order number given to addOrder; every lookup, including those whose parameter
     * is named orderId, uses this same key.
     */
    private Map<String, OrderSyncMapDisplay> orders = new HashMap<>();
    private Context context;
    private BaiduMap baiduMap;
    private MapView mapView;
    private boolean initialized = false;

    private OrderSyncMapDisplay findOrder(String orderNo) {
        return orders.get(orderNo);
    }

    private void deleteEntry(String orderNo) {
        orders.remove(orderNo);
    }

    /**
     * Calling release first destroys displays started against an earlier map before the new map,
     * view and context are stored.
     */
    public void init(Context context, BaiduMap baiduMap, MapView mapView) {
        release();
        this.context = context;
        this.baiduMap = baiduMap;
        this.mapView = mapView;
        this.initialized = true;
        SynchronizationUtil.setDebugEnable(false, context);
    }


    /**
     * Destroys all displays and drops the context and map references; addOrder then throws until
     * init is called again.
     */
    public void release() {
        destroyAll();
        this.context = null;
        this.baiduMap = null;
        this.mapView = null;
        this.initialized = false;
    }

    public void pauseAll() {
        for (OrderSyncMapDisplay mapDisplay : orders.values()) {
            if (mapDisplay != null) {
                mapDisplay.pause();
            }
        }
    }

    public void resumeAll() {
        for (OrderSyncMapDisplay mapDisplay : orders.values()) {
            if (mapDisplay != null) {
                mapDisplay.resume();
            }
        }
    }

    /**
     * Each display is released before the map is cleared, so none stays registered after this
     * call.
     */
    public void destroyAll() {
        for (OrderSyncMapDisplay mapDisplay : orders.values()) {
            if (mapDisplay != null) {
                mapDisplay.release();
            }
        }
        orders.clear();
    }

    public boolean hasOrder(String orderNo) {
        return findOrder(orderNo) != null;
    }

    /**
     * An unknown key is a no-op: the release is skipped and the removal changes nothing.
     */
    public void removeOrder(String orderNo) {
        OrderSyncMapDisplay order = findOrder(orderNo);
        if (order != null) {
            order.release();
        }
        deleteEntry(orderNo);
    }

    public void addOrder(OrderType orderType, String orderNo, String orderId, double carLat,
                         double carLng, double startLat, double startLng, double endLat, double endLng,
                         String startAddress,
                         String endAddress) {
        // Adding an order number already present returns silently and keeps the first display
        // unchanged.
        if (findOrder(orderNo) != null) {
            return;
        }
        // Both checks throw IllegalArgumentException; the second covers init having been called
        // with a null context.
        if (!this.initialized) {
            throw new IllegalArgumentException("请先调用init进行初始化");
        }
        if (this.context == null) {
            throw new IllegalArgumentException(
                    "SyncClientOrderManager's mContext is null");
        }

        OrderSyncMapDisplay display =
                OrderSyncMapDisplay.create(orderType, orderNo, orderId, new LatLng(carLat, carLng),
                        new LatLng(startLat, startLng), new LatLng(endLat, endLng), startAddress, endAddress);
        // The display is started before it is stored, so if start throws, the order stays
        // unregistered.
        display.start(context, baiduMap, mapView);
        orders.put(orderNo, display);
    }

    /**
     * Like the other update methods, returns without effect when the key is not tracked.
     */
    public void updateDistance(String orderId, float feeDistance, String distanceText) {
        OrderSyncMapDisplay order = findOrder(orderId);
        if (order == null) {
            return;
        }
        order.updateFee(feeDistance, distanceText);
    }


    public void updateLocation(String orderId, LatLng location, String address) {
        OrderSyncMapDisplay order = findOrder(orderId);
        if (order == null) {
            return;
        }
        order.updateEndPosition(location, address);
    }

    public void updateDriver(String orderNo, OrderState driver) {
        OrderSyncMapDisplay order = findOrder(orderNo);
        if (order == null) {
            return;
        }
        order.setOrderState(driver);
    }

    public void updateEta(String orderNo, float feeDistance, String distanceText, long currentTime, long
                                  serviceDuration) {
        OrderSyncMapDisplay order = findOrder(orderNo);
        if (order == null) {
            return;
        }
        order.updateFeeAndTime(feeDistance, distanceText, currentTime, serviceDuration);
    }

    public void updateRoute(String orderNo, int left, int top, int right, int bottom) {
        OrderSyncMapDisplay order = findOrder(orderNo);
        if (order == null) {
            return;
        }
        order.setMapPadding(left, top, right, bottom);
    }

    /**
     * Returns null for an order that is not tracked.
     */
    public LatLng getOrderLocation(String orderNo) {
        OrderSyncMapDisplay order = findOrder(orderNo);
        if (order != null) {
            return order.getCarPosition();
        }
        return null;
    }

    public void resetOrder(String orderNo) {
        OrderSyncMapDisplay order = findOrder(orderNo);
        if (order != null) {
            order.adjustVisibleSpan();
        }
    }

    public void onStatusChanged(String orderNo, boolean isSyncOrder, long currentTime, long serviceDuration) {
    }

}
