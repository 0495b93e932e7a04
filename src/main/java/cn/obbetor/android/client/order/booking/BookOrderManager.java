/*
 * Keeps an in-memory view of the user's orders of several kinds and connects a set of polling
 * loaders to it. The constructor gives each loader an inner listener. Those callbacks fill the
 * caches and pass results on to weakly held listener maps, or post events on
 * AppGlobals.adEventBus. For the main list, each poll result goes through updateOrders and
 * mergeOrders into dispatchOrderStates. That step hands calling orders to driverStateLoader and
 * accepted-to-completed orders to orderChangeLoader, whose callback then loads order details. The
 * plain lists and HashMaps carry no locking; only the three order-number caches are
 * ConcurrentHashMap.
 */
package cn.obbetor.android.client.order.booking;

import android.text.TextUtils;

import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.HttpApi;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.core.event.OrderChangedEvent2;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrderPollingResponse;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.data.response.ParkTrace;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.module.shouqi.api.response.CarLocationResponse;
import cn.obbetor.android.client.module.shouqi.api.response.OrderDetailResponse2;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.module.shouqi.data.TextHolder;
import cn.obbetor.android.client.order.booking.detail.DaijiaOrderDetailLoader;
import cn.obbetor.android.client.order.booking.event.BookOrderChangedEvent;
import cn.obbetor.android.client.order.common.event.OrderCompletedEvent;
import cn.obbetor.android.client.business.park.event.ParkOrdersClearedEvent;
import cn.obbetor.android.client.order.park.loader.DriverInfoLoader;
import cn.obbetor.android.client.order.park.loader.ParkOrderLoader;
import cn.obbetor.android.client.order.park.loader.ParkTraceLoader;
import cn.obbetor.android.client.events.SimpleEvent;
import cn.obbetor.android.client.shouqi.refresh.OrderUpdater;
import cn.obbetor.android.client.shouqi.refresh.OrderUpdaterLegacy;
import cn.obbetor.android.client.util.AppUtil;

import com.android.volley.VolleyError;
import com.jk.ad.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BookOrderManager {

    /**
     * Receives the park order feeds. Each method is called from the matching inner loader listener
     * only after that listener has returned early on null, so implementations never get a null
     * argument from this class.
     */
    public interface ParkDataListener {

        public void onOrderData(OrderInfo.OrderData orderData);

        public void onParkTraces(List<ParkTrace> traceList);

        public void onDriverInfo(DriverInfo driverInfo);

    }

    /**
     * Receives the feeds of the Shouqi loaders. onCarLocation comes from ShouqiOrderStateListener
     * and onOrderDetail from OrderDetailListener, both after a null check on the value.
     */
    public interface ShouqiDataListener {

        public void onCarLocation(CarLocationResponse carLocation);

        public void onOrderDetail(OrderDetailResponse2 orderDetail);

    }

    /**
     * setShouqiOrders clears and refills this list together with unfinishedOrders. Items whose
     * status is COMPLETED or ORDER_CANCEL_NOPAY go here and all others go to unfinishedOrders, so
     * the two lists never share an item.
     */
    private List<OrderListResponse.OrderItem> finishedShouqiOrders = new ArrayList<OrderListResponse.OrderItem>();
    /**
     * Each WeakHashMap serves as a weak set: the value is always null, registering a listener
     * twice keeps one entry, and a listener referenced nowhere else can vanish without a remove
     * call. Every notify method copies the key set into a list before the loop, so a listener that
     * adds or removes itself during a callback does not break the iteration.
     */
    private WeakHashMap<OrderEventListener, Void> orderListeners = new WeakHashMap<OrderEventListener, Void>();
    private WeakHashMap<ShouqiDataListener, Void> shouqiListeners = new WeakHashMap<ShouqiDataListener, Void>();
    private WeakHashMap<ParkDataListener, Void> driverListeners = new WeakHashMap<ParkDataListener, Void>();
    // 以orderNumber为key
    private ConcurrentHashMap<String, OrderPollingResponse> statusCache = new ConcurrentHashMap<String, OrderPollingResponse>();
    /**
     * The main order list. addOrdersFromInfo inserts new calling orders at the front, while
     * mergeOrders appends orders first seen on the server at the end. getOrders hands out this
     * same live list rather than a copy.
     */
    private List<OrderListItem> orders = new ArrayList<OrderListItem>();
    private List<OrderListResponse.OrderItem> unfinishedOrders = new ArrayList<OrderListResponse.OrderItem>();
    /**
     * Keyed by Shouqi order number. addShouqiOrder puts entries in and clearShouqiOrder takes them
     * out; nothing else in this class writes to it.
     */
    private HashMap<String, TextHolder> shouqiCache = new HashMap<String, TextHolder>();
    /**
     * Park orders. setCurrentOrder leaves at most one entry, addOrderNumber appends without
     * checking for duplicates, and the list is emptied once a park order reports that its service
     * is finished.
     */
    private List<OrderInfo.OrderData> orderDataList = new ArrayList<OrderInfo.OrderData>();

    // 以orderNumber为key，由订单变更轮询的回调更新
    private ConcurrentHashMap<String, ChangeInfoResponse> changeInfoCache = new ConcurrentHashMap<String, ChangeInfoResponse>();
    /**
     * Filled by cacheOrderDetail under the value of getOrderDriverPhone, and looked up again with
     * that key by getOrderDetail.
     */
    private ConcurrentHashMap<String, OrderDetailResponse> orderDetailCache = new ConcurrentHashMap<String, OrderDetailResponse>();

    /**
     * Restarts the list poll, then calls refreshAll on the change loader, so both the list and
     * every order the change loader holds are fetched again.
     */
    public void restartOrderPolling() {
        orderListLoader.startRefresh();
        orderChangeLoader.refreshAll();
    }

    /**
     * Fans a driver trace update out to every registered order listener. It is driven only by
     * OrderTraceListener.
     */
    private void notifyOrderTraceChanged(final String driverId, final String orderNumber, String orderId,
            final EDJOrderTraceInfo traceInfo) {
        List<OrderEventListener> listeners = new ArrayList<OrderEventListener>(orderListeners.keySet());
        for (OrderEventListener listener : listeners) {
            listener.onOrderTraceUpdated(driverId, orderNumber, orderId, traceInfo);
        }
    }

    /**
     * These three loaders are built by field initializers. Those run before the constructor body,
     * so the setListener calls below always find them non-null.
     */
    private NearbyDriversUpdater orderListLoader = new NearbyDriversUpdater();
    private BookOrderChangeUpdater orderChangeLoader = new BookOrderChangeUpdater();
    private OrderPollingManager driverStateLoader = new OrderPollingManager();

    // 司机轨迹Loader
    private OrderTraceTracker traceLoader;
    // 代驾订单详情的Loader
    private DaijiaOrderDetailLoader orderDetailLoader;
    // 首汽订单的Loader
    private OrderUpdaterLegacy shouqiStatusLoader;
    private OrderUpdater shouqiInfoLoader;
    // Park订单的Loader
    private ParkOrderLoader driverOrderLoader;
    private DriverInfoLoader driverInfoLoader;
    private ParkTraceLoader parkTraceLoader;

    /**
     * Gives each loader its own inner-class listener, and each listener holds a reference back to
     * this manager. The constructor is the only place these listeners are attached. Once
     * clearOnLogout sets some of them to null, those loaders report nothing more to this instance.
     */
    public BookOrderManager() {
        driverStateLoader.setListener(new UserOrderUpdaterListener());

        traceLoader = new OrderTraceTracker();
        traceLoader.setListener(new OrderTraceListener());

        orderDetailLoader = new DaijiaOrderDetailLoader();
        orderDetailLoader.setListener(new DaijiaOrderDetailListener());

        orderListLoader.setListener(new OrderListListener());
        orderChangeLoader.setListener(new BookOrderChangeInfoListener());

        // 注册
        shouqiStatusLoader = new OrderUpdaterLegacy();
        shouqiInfoLoader = new OrderUpdater();
        shouqiStatusLoader.setListener(new OrderDetailListener());
        shouqiInfoLoader.setListener(new ShouqiOrderStateListener());

        driverOrderLoader = new ParkOrderLoader();
        driverInfoLoader = new DriverInfoLoader();
        parkTraceLoader = new ParkTraceLoader();
        driverOrderLoader.setListener(new OrderDataListener());
        driverInfoLoader.setListener(new DriverInfoListener());
        parkTraceLoader.setListener(new ParkTraceListener());
    }

    /**
     * The event has a null payload, so subscribers learn only that something changed and must read
     * the new state from the manager. Being static synchronized, the method locks on the class
     * object, which serializes posts made from different threads.
     */
    private static synchronized void notifyOrdersChanged() {
        AppGlobals.adEventBus.post(new OrderChangedEvent2(null));
    }

    /**
     * Stops the three park loaders that are running. Unlike clearCurrentOrder, it leaves
     * orderDataList as it is.
     */
    public void stopOrderLoaders() {
        if (driverOrderLoader.isRunning()) {
            driverOrderLoader.stop();
        }
        if (driverInfoLoader.isRunning()) {
            driverInfoLoader.stop();
        }
        if (parkTraceLoader.isRunning()) {
            parkTraceLoader.stop();
        }
    }

    /**
     * Stops both Shouqi loaders but keeps shouqiCache. clearShouqiOrder also drops the cache
     * entry.
     */
    public void stopShouqiLoaders() {
        if (shouqiStatusLoader.isRunning()) {
            shouqiStatusLoader.stopRefresh();
        }
        if (shouqiInfoLoader.isRunning()) {
            shouqiInfoLoader.stopRefresh();
        }
    }

    /**
     * Returns the loader built in the constructor. The fallback branch builds a loader with its
     * own listener but does not store it in the field, so each call that takes that branch gets a
     * new loader.
     */
    public DaijiaOrderDetailLoader getOrderDetailLoader() {
        DaijiaOrderDetailLoader loader = this.orderDetailLoader;
        if (loader == null) {
            loader = new DaijiaOrderDetailLoader();
            loader.setListener(new DaijiaOrderDetailListener());
        }
        return loader;
    }

    public List<OrderInfo.OrderData> getOrderDataList() {
        return orderDataList;
    }

    public OrderPollingManager getDriverStateLoader() {

        return driverStateLoader;
    }

    public List<OrderListResponse.OrderItem> getUnfinishedOrders() {

        return unfinishedOrders;
    }

    /**
     * Counts only entries whose orderStatus code is at or below COMPLETED's code. Because
     * setShouqiOrders keeps COMPLETED and ORDER_CANCEL_NOPAY out of this list, the entries counted
     * are those with codes below COMPLETED. Any status with a higher code is left out.
     */
    public int countUnfinishedOrders() {

        int count = 0;
        for (OrderListResponse.OrderItem order : unfinishedOrders) {
            if (order.orderStatus <= cn.obbetor.android.client.shouqi.order.OrderState.COMPLETED.getCode()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only setShouqiOrders adds to finishedShouqiOrders, and it adds just these two statuses. So
     * in practice this returns the first item of that list, or null when the list is empty.
     */
    public OrderListResponse.OrderItem findFinishedShouqiOrder() {
        for (OrderListResponse.OrderItem order : finishedShouqiOrders) {
            int status = order.getOrderStatus();
            if (status == cn.obbetor.android.client.shouqi.order.OrderState.ORDER_CANCEL_NOPAY.getCode() || status == cn.obbetor.android.client.shouqi.order.OrderState.COMPLETED.getCode()) {
                return order;
            }
        }
        return null;
    }

    /**
     * Does the same search as findFinishedShouqiOrder and also posts the order-changed event when
     * it finds an item. The item stays in the list, so repeated calls return the same order.
     */
    public OrderListResponse.OrderItem popFinishedShouqiOrder() {
        if (null == finishedShouqiOrders) {
            return null;
        }

        for (OrderListResponse.OrderItem order : finishedShouqiOrders) {
            int status = order.getOrderStatus();
            if (status == cn.obbetor.android.client.shouqi.order.OrderState.COMPLETED.getCode() || status == cn.obbetor.android.client.shouqi.order.OrderState.ORDER_CANCEL_NOPAY.getCode()) {
                notifyOrdersChanged();
                return order;
            }

        }
        return null;
    }

    /**
     * Returns the live HashMap. It has no locking, so any caller that changes it shares that state
     * with addShouqiOrder and clearShouqiOrder.
     */
    public HashMap<String, TextHolder> getShouqiCache() {
        
        return shouqiCache;
    }

    /**
     * Treats any state whose code is at or above CanceledByUser's code as ended. It returns the
     * first such order that is not pay-pending, which is the opposite case of getUnpaidOrder. A
     * null result means that no ended order is free of payment.
     */
    public OrderListItem findCancelledOrder() {
        if (null == orders) {
            return null;
        }
        for (OrderListItem order : orders) {
            if (order.orderStateCode >= OrderState.CanceledByUser.getCode() && (!order.isPayPending())) {
                return order;
            }
        }
        return null;
    }

    /**
     * Does nothing while a user is still logged in, so it must be called after the session has
     * ended. It detaches the listeners of the polling, change and list loaders and empties orders
     * and the two change and detail caches. statusCache, the Shouqi state and the park state are
     * not touched here.
     */
    public void clearOnLogout() {
        if (!UserSession.isLoggedIn()) {
            driverStateLoader.clearAll();
            driverStateLoader.setListener(null);
            orderChangeLoader.clearAll();
            orderChangeLoader.setListener(null);
            orderListLoader.stopRefresh();
            orderListLoader.setListener(null);
            stopTraceLoader();
            orders.clear();
            changeInfoCache.clear();
            orderDetailCache.clear();
        }
    }

    /**
     * Stops driverOrderLoader without checking isRunning, while the other two loaders are stopped
     * only when they are running. orderDataList is emptied first, with no event posted.
     */
    public void clearCurrentOrder() {
        this.orderDataList.clear();
        driverOrderLoader.stop();
        if (driverInfoLoader.isRunning()) {
            driverInfoLoader.stop();
        }
        if (parkTraceLoader.isRunning()) {
            parkTraceLoader.stop();
        }
    }

    /**
     * Acts only when a start config exists and reports itself enabled; otherwise the location
     * service keeps its current state. The service is turned on while any order sits in the
     * Accepted..Destination range, because getActiveOrderNumbers is non-empty exactly then, and
     * turned off otherwise.
     */
    public void showOrderStateNotification() {
        CityData startConfig = StartConfigManager.getInstance().getStartConfig();
        boolean enabled = startConfig != null ? startConfig.isEnabled() : false;
        if (enabled) {
            if (!TextUtils.isEmpty(getActiveOrderNumbers())) {
                AppUtil.enableLocationService(EDJApp.getInstance());
            } else {
                AppUtil.disableLocationService(EDJApp.getInstance());
            }
        }
    }

    /**
     * 停止 Trace 的Loader。
     */
    public void stopTraceLoader() {
        traceLoader.stopAll();
    }

    /**
     * 按照最新的orders分担到各个loader中，用于订阅。
     */
    public void dispatchOrderStates() {
        // Runs on every updateOrders pass, so the same order reaches addPolling or
        // onOrderStateChanged again and again. onOrderStateChanged skips orders already in
        // changeInfoCache. addPolling is called again on each pass.
        for (OrderListItem item : orders) {
            // 严格校验：没有orderNumber的订单，不能添加进来。
            if (TextUtils.isEmpty(item.orderNumber)) {
                LogUtils.e("订单流", "服务数据异常，缺少orderNumber");
                continue;
            }

            // Calling1..3 orders are still waiting for a driver and go to the driver-state poll.
            // The six listed accepted-to-completed states go to the change loader. Any other
            // state, such as a cancelled or settled order, is left alone here.
            if (OrderState.fromCode(item.orderStateCode) == OrderState.Calling1
                    || OrderState.fromCode(item.orderStateCode) == OrderState.Calling2
                    || OrderState.fromCode(item.orderStateCode) == OrderState.Calling3) {
                driverStateLoader.addPolling(item.bookingId, item.orderNumber, item.channel);
            } else if (OrderState.fromCode(item.orderStateCode) == OrderState.Accepted
                    || OrderState.fromCode(item.orderStateCode) == OrderState.Driving
                    || OrderState.fromCode(item.orderStateCode) == OrderState.Waiting
                    || OrderState.fromCode(item.orderStateCode) == OrderState.Destination
                    || OrderState.fromCode(item.orderStateCode) == OrderState.Completed
                    || OrderState.fromCode(item.orderStateCode) == OrderState.Completed1) {
                onOrderStateChanged(item.bookingId, item.orderNumber, item.orderId);

                // 安心返查接口
                if (!TextUtils.isEmpty(item.orderId) && AppState.getSafeEnterData(item.orderId) == null) {
                    HttpApi.getSafeEnterData(item.orderId, new ResponseListener<SafeEnterData>() {

                        @Override
                        public void onSuccess(RequestHandle handle, SafeEnterData response) {
                            AppState.putSafeEnterData(item.orderId, response);
                        }

                        @Override
                        public void onError(RequestHandle handle, VolleyError error) {
                            AppState.removeSafeEnterData(item.orderId);
                        }
                    });
                }

            }
        }
    }

    /**
     * 获取当前所有的活动的订单ID。
     * 
     * @return 订单ID的字符串，用英文逗号分隔。
     * 
     */
    public String getActiveOrderNumbers() {
        // Example: two orders with ids "A" and "B" in the Accepted..Destination range build
        // "A,B,". The trailing comma is then cut off to give "A,B". The values joined are orderId,
        // not orderNumber.
        StringBuilder orderNumbers = new StringBuilder();
        for (OrderListItem item : orders) {
            if (item.orderStateCode >= OrderState.Accepted.getCode()
                    && item.orderStateCode <= OrderState.Destination.getCode()) {
                orderNumbers.append(item.orderId + ",");
            }
        }
        // An empty builder means that no order qualified. That case returns "" before the
        // substring call, which would otherwise be given an end index of -1.
        if (TextUtils.isEmpty(orderNumbers.toString())) {
            return "";
        } else {
            return orderNumbers.substring(0, orderNumbers.length() - 1);
        }
    }

    /**
     * 查询状态处于呼叫到抵达目的地之间的订单。
     */
    public List<OrderListItem> getOngoingOrders() {
        // Both ends of the Calling1..Destination code range are included. The result is a new list
        // in the order of orders, so the numbers that addOrdersFromInfo most recently put at the
        // front come first.
        List<OrderListItem> availableList = new ArrayList<OrderListItem>();
        for (OrderListItem item : orders) {
            if (item.orderStateCode >= OrderState.Calling1.getCode()
                    && item.orderStateCode <= OrderState.Destination.getCode()) {
                availableList.add(item);
            }
        }
        return availableList;
    }

    /** The first order between calling and destination, or null. */
    public OrderListItem getCurrentOrder() {
        // Because addOrdersFromInfo inserts at the front, this is usually the most recently added
        // ongoing order.
        List<OrderListItem> ongoing = getOngoingOrders();
        return ongoing.isEmpty() ? null : ongoing.get(0);
    }

    /** The first ended order that still waits to be paid, or null. */
    public OrderListItem getUnpaidOrder() {
        for (OrderListItem item : orders) {
            // Uses the same ended-state test as findCancelledOrder but with the opposite pay
            // condition.
            if (item.orderStateCode >= OrderState.CanceledByUser.getCode() && item.isPayPending()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Uses the same inclusive range as getOngoingOrders, but counts without building a list.
     */
    public int countOngoingOrders() {
        int count = 0;
        for (OrderListItem item : orders) {
            if (item.orderStateCode >= OrderState.Calling1.getCode()
                    && item.orderStateCode <= OrderState.Destination.getCode()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live map that BookOrderChangeInfoListener writes to. An order left in it is
     * never handed to the change loader again by onOrderStateChanged.
     */
    public ConcurrentHashMap<String, ChangeInfoResponse> getChangeInfoCache() {
        return changeInfoCache;
    }

    /**
     * Removes the cached polling response from statusCache. orderDetailCache is not touched. A
     * null or empty number does nothing.
     */
    public void removeOrderDetail(String orderNumber) {
        if (TextUtils.isEmpty(orderNumber)) {
            return;
        }
        statusCache.remove(orderNumber);
    }

    public ConcurrentHashMap<String, OrderDetailResponse> getOrderDetailCache() {
        return orderDetailCache;
    }

    /**
     * Uses the same filter as findCancelledOrder and countUnfinalizedOrders: the order has ended
     * and is not pay-pending. The list returned is newly built.
     */
    public List<OrderListItem> getUnfinalizedOrders() {
        if (orders == null) {
            return null;
        }
        ArrayList<OrderListItem> unfinalizedOrders = new ArrayList<OrderListItem>();
        for (OrderListItem item : orders) {
            if (item.orderStateCode >= OrderState.CanceledByUser.getCode() && (!item.isPayPending())) {
                unfinalizedOrders.add(item);
            }
        }
        return unfinalizedOrders;
    }

    public int countUnfinalizedOrders() {
        int count = 0;
        for (OrderListItem item : orders) {
            if (item.orderStateCode >= OrderState.CanceledByUser.getCode() && (!item.isPayPending())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Empties only the list and posts the event. All loaders keep running, and the next list poll
     * can fill the list again through mergeOrders.
     */
    public void clearOrders() {
        orders.clear();
        notifyOrdersChanged();
    }

    public void removeOrderListener(OrderEventListener listener) {
        WeakHashMap<OrderEventListener, Void> listeners = orderListeners;
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Stops both Shouqi loaders whatever order they are refreshing, so one call ends polling for
     * all Shouqi orders. A number that is not in the cache is simply ignored.
     */
    public void clearShouqiOrder(String orderNumber) {
        if (shouqiCache.size() > 0) {
            shouqiCache.remove(orderNumber);
        }
        shouqiStatusLoader.stopRefresh();
        shouqiInfoLoader.stopRefresh();
    }

    /**
     * Looks up the order whose orderNumber equals the orderId argument. It posts
     * BookOrderChangedEvent and restarts the list poll even when no order matches. When one does,
     * it removes the order from the list and from both polls, passing "" as the third argument to
     * the change loader.
     */
    public void cancelOrder(String driverId, String orderId) {
        AppGlobals.adEventBus.post(new BookOrderChangedEvent(null));

        orderListLoader.startRefresh();
        OrderListItem order = findOrderByNumber(orderId);
        if (order != null) {
            orders.remove(order);
            driverStateLoader.removePollingKey(driverId, orderId);
            orderChangeLoader.removeOrder(driverId, orderId, "");
            notifyOrdersChanged();
        }
    }

    /**
     * Skips null items and items with no number. An empty or null query therefore scans the whole
     * list and returns null.
     */
    public OrderListItem findOrderByNumber(String orderNumber) {
        for (OrderListItem item : orders) {
            if (item == null || TextUtils.isEmpty(orderNumber) || TextUtils.isEmpty(item.orderNumber)) {
                continue;
            }
            if (item.orderNumber.equals(orderNumber)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Appends a new park entry and starts the park loader for it. No duplicate check is made, so
     * adding the same number twice gives two entries.
     */
    public void addOrderNumber(String orderNumber) {
        orderDataList.add(new OrderInfo.OrderData(orderNumber));
        driverOrderLoader.start(orderNumber);
    }

    /**
     * Builds one Calling1 order for each number in the info, all sharing bookingId, channel,
     * contact and addresses. Each is inserted at index 0, so numbers [n1, n2] end up as [n2, n1,
     * ...older]. The contains check depends on OrderListItem's equals. Polling is added for each
     * number even when contains finds a match.
     */
    public void addOrdersFromInfo(String bookingId, OrderInfo2 value) {
        List<String> orderIdList = value.orderNumbers;
        for (String order : orderIdList) {
            OrderListItem item = new OrderListItem();
            item.bookingId = bookingId;
            item.orderStateCode = OrderState.Calling1.getCode();
            item.source = value.source;
            item.channel = value.getChannelType().getCode();
            item.orderNumber = order;
            item.contactPhone = value.getContactPhone();
            if (value.getStartAddress() != null) {
                item.startLat = value.getStartAddress().latitude;
                item.startLng = value.getStartAddress().longitude;
                item.startAddress = value.getStartAddress().address;
                item.cityFrom = value.getStartAddress().cityName;
                item.startCityId = value.getStartAddress().cityId;
            }
            if (value.getEndAddress() != null) {
                item.endLat = value.getEndAddress().latitude;
                item.endLng = value.getEndAddress().longitude;
                item.endAddress = value.getEndAddress().address;
                item.endCity = value.getEndAddress().cityName;
            }
            if (!orders.contains(item)) {
                orders.add(0, item);
            }
            driverStateLoader.addPolling(bookingId, order, value.getChannelType().getCode());
        }
        notifyOrdersChanged();
        orderListLoader.startRefresh();
    }

    /**
     * Returns null for a null or empty number, and also when no change poll result has arrived yet
     * for that order.
     */
    public ChangeInfoResponse getChangeInfo(String orderNumber) {
        if (!TextUtils.isEmpty(orderNumber)) {
            return changeInfoCache.get(orderNumber);
        }
        return null;
    }

    /**
     * Scans the whole cache and compares each detail's daijia order sid. When more than one
     * matches, the one returned depends on the map's iteration order, which is not insertion
     * order.
     */
    public OrderDetailResponse findOrderDetailBySid(String sid) {
        if (!TextUtils.isEmpty(sid)) {
            Set<String> keySet = orderDetailCache.keySet();
            for (String key : keySet) {
                if (sid.equals(orderDetailCache.get(key).getDaijiaOrderSid())) {
                    return orderDetailCache.get(key);
                }
            }
        }
        return null;
    }

    /**
     * Ignored while the park loader is already running, even for another order. Unlike
     * addOrderNumber, it does not add to orderDataList.
     */
    public void startDriverOrder(String orderId) {
        if (!driverOrderLoader.isRunning()) {
            driverOrderLoader.start(orderId);
        }
    }

    /**
     * Does nothing while the status loader is running for any order. addShouqiOrder restarts it
     * without that check.
     */
    public void startShouqiStatus(String orderNumber, String carModel) {
        if (!shouqiStatusLoader.isRunning()) {
            shouqiStatusLoader.startRefresh(orderNumber, carModel);
        }
    }

    public void onOrderFinished(String bookingId, String orderNumber, String orderId) {
        traceLoader.finishTrace(bookingId, orderNumber, orderId);
    }

    /**
     * Requires bookingId and orderNumber to be non-empty; orderId may be empty. Because orders
     * already in changeInfoCache are skipped, an order is added to the change loader only until
     * its first change result arrives. After that, only clearChangeInfoCache or clearOnLogout lets
     * it be added again.
     */
    public void onOrderStateChanged(String bookingId, String orderNumber, String orderId) {
        if (!TextUtils.isEmpty(bookingId) && !TextUtils.isEmpty(orderNumber) && !TextUtils.isEmpty(orderNumber)) {
            if (!changeInfoCache.containsKey(orderNumber)) {
                orderChangeLoader.addOrder(bookingId, orderNumber, orderId);
            }
        }
    }

    /**
     * Unlike the two-argument cancelOrder, it looks up by orderNumber, passes the real orderId to
     * the change loader and does not restart the list poll.
     */
    public void cancelOrder(String bookingId, String orderNumber, String orderId) {
        AppGlobals.adEventBus.post(new BookOrderChangedEvent(null));
        OrderListItem order = findOrderByNumber(orderNumber);
        if (order != null) {
            orders.remove(order);
            driverStateLoader.removePollingKey(bookingId, orderNumber);
            orderChangeLoader.removeOrder(bookingId, orderNumber, orderId);
            notifyOrdersChanged();
        }
    }

    /**
     * Replaces any holder already stored under the number. It restarts the status loader without
     * checking isRunning, so a running refresh is pointed at this order.
     */
    public void addShouqiOrder(String orderNumber, String carModel) {

        TextHolder holder = new TextHolder(orderNumber);
        shouqiCache.put(orderNumber, holder);

        shouqiStatusLoader.startRefresh(orderNumber, carModel);
        notifyOrdersChanged();
    }

    /**
     * Example: cached [A, B] and incoming [B', C], matched on both orderNumber and bookingId. B is
     * updated in place from B', C is appended, and A is removed, leaving [B, C]. Updating in place
     * keeps the references that callers already hold to B valid. shouldNotify is set only by an
     * addition, a removal or a calling-to-accepted change, so other field changes are applied
     * without an event.
     */
    public void mergeOrders(List<OrderListItem> incomingOrders) {
        List<OrderListItem> outsideOrders = new ArrayList<OrderListItem>();
        List<OrderListItem> invalidOrders = new ArrayList<OrderListItem>();
        boolean shouldNotify = false;
        for (OrderListItem incomingItem : incomingOrders) {
            if (TextUtils.isEmpty(incomingItem.orderNumber)) {
                LogUtils.e("订单流", "服务数据异常，缺少orderNumber");
                continue;
            }

            boolean isInOrders = false;
            for (OrderListItem cachedItem : orders) {
                if (TextUtils.isEmpty(cachedItem.orderNumber)) {
                    LogUtils.e("订单流", "服务数据异常，缺少orderNumber");
                    continue;
                }
                if (incomingItem.orderNumber.equals(cachedItem.orderNumber)
                        && incomingItem.bookingId.equals(cachedItem.bookingId)) {
                    isInOrders = true;
                    boolean needDispatch = false;
                    // The old state must be read before copyOrderFields overwrites cachedItem.
                    // Afterwards both items would show Accepted and the change would not be seen.
                    if ((cachedItem.getOrderState() == OrderState.Calling1
                            || cachedItem.getOrderState() == OrderState.Calling2 
                            || cachedItem.getOrderState() == OrderState.Calling3)
                            && incomingItem.getOrderState() == OrderState.Accepted) {
                        needDispatch = true;
                        shouldNotify = true;
                    }
                    copyOrderFields(cachedItem, incomingItem);
                    if (needDispatch) {
                        notifyOrderSelected(incomingItem);
                    }
                    break;
                }
            }
            if (!isInOrders) {
                outsideOrders.add(incomingItem);
                shouldNotify = true;
            }
        }

        // A cached item without an orderNumber never matches, because equals(null) is false, so
        // this pass always removes it.
        for (OrderListItem cachedItem : orders) {
            boolean isInIncomingOrders = false;
            for (OrderListItem incomingItem : incomingOrders) {
                if (TextUtils.isEmpty(incomingItem.orderNumber)) {
                    LogUtils.e("订单流", "服务数据异常，缺少orderNumber");
                    continue;
                }
                if (incomingItem.orderNumber.equals(cachedItem.orderNumber)
                        && incomingItem.bookingId.equals(cachedItem.bookingId)) {
                    isInIncomingOrders = true;
                    break;
                }
            }

            if (!isInIncomingOrders) {
                invalidOrders.add(cachedItem);
                shouldNotify = true;
            }
        }
        // The removals are collected first and applied after the loop, because removing from
        // orders while the for-each walks it would throw ConcurrentModificationException.
        for (OrderListItem orderListItem2 : invalidOrders) {
            orders.remove(orderListItem2);
        }
        invalidOrders.clear();
        orders.addAll(outsideOrders);

        // Every incoming item, whether new, updated or unchanged, is passed to notifyOrderRemoved.
        // Listeners therefore get one onOrderFinished call per item on each merge.
        for (OrderListItem item : incomingOrders) {
            notifyOrderRemoved(item.bookingId, item.orderNumber);
        }
        if (shouldNotify) {
            notifyOrdersChanged();
        }
    }

    public EDJOrderTraceInfo getOrderTrace(String orderNumber) {
        return traceLoader.getTrace(orderNumber);
    }

    public void clearChangeInfoCache() {
        changeInfoCache.clear();
    }

    public void clearDetailCache() {
        orderDetailCache.clear();
    }

    public void removeTrace(String orderNumber) {
        traceLoader.removeTrace(orderNumber);
    }

    /**
     * Copies only the fields listed here; any other field of to keeps its old value. Strings and
     * other references are shared, not duplicated.
     */
    public void copyOrderFields(OrderListItem to, OrderListItem from) {
        to.orderId = from.orderId;
        to.bookingId = from.bookingId;
        to.orderNumber = from.orderNumber;
        to.driverId = from.driverId;
        to.driverName = from.driverName;
        to.source = from.source;
        to.channel = from.channel;
        to.contactPhone = from.contactPhone;

        to.orderStateCode = from.orderStateCode;
        to.orderPayStatus = from.orderPayStatus;
        to.time = from.time;
        to.createTime = from.createTime;
        to.acceptTime = from.acceptTime;
        to.bookingTime = from.bookingTime;
        to.orderStateTitle = from.orderStateTitle;
        to.orderChannelTitle = from.orderChannelTitle;
        to.cancelMessage = from.cancelMessage;
        to.timeoutMessage = from.timeoutMessage;

        to.startLat = from.startLat;
        to.startLng = from.startLng;
        to.cityFrom = from.cityFrom;
        to.startAddress = from.startAddress;
        to.startCityId = from.startCityId;

        to.endLat = from.endLat;
        to.endLng = from.endLng;
        to.endAddress = from.endAddress;
        to.endCity = from.endCity;

        to.readyDist = from.readyDist;
        to.subsidy = from.subsidy;
        to.isRemote = from.isRemote;
        to.needPay = from.needPay;
    }

    /**
     * Keyed in the same way as cacheOrderDetail, which stores each detail under its
     * getOrderDriverPhone value.
     */
    public OrderDetailResponse getOrderDetail(String orderNumber) {
        if (!TextUtils.isEmpty(orderNumber)) {
            return orderDetailCache.get(orderNumber);
        }
        return null;
    }

    public OrderPollingResponse getOrderPolling(String orderNumber) {
        if (TextUtils.isEmpty(orderNumber)) {
            return null;
        }
        return statusCache.get(orderNumber);
    }

    /**
     * Counts only orders in the Accepted..Destination range. A driver whose order is still calling
     * or has already ended gives false.
     */
    public boolean hasDriverOrder(String driverId) {
        if (TextUtils.isEmpty(driverId)) {
            return false;
        }
        for (OrderListItem item : orders) {
            if (item.orderStateCode >= OrderState.Accepted.getCode()
                    && item.orderStateCode <= OrderState.Destination.getCode()) {
                if (driverId.equals(item.driverId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears first, so passing null empties the list and returns without posting the event.
     */
    public void setCurrentOrder(OrderInfo.OrderData parkData) {
        orderDataList.clear();
        if (parkData == null) {
            return;
        }
        orderDataList.add(parkData);
        notifyOrdersChanged();
    }

    /**
     * Here orders is the parameter, which hides the daijia list field. A null argument clears both
     * Shouqi lists and returns without an event. Otherwise each item goes to exactly one list, and
     * a single event is posted at the end.
     */
    public void setShouqiOrders(List<OrderListResponse.OrderItem> orders) {
        if (this.unfinishedOrders != null) {
            this.unfinishedOrders.clear();
        }
        if (this.finishedShouqiOrders != null) {
            this.finishedShouqiOrders.clear();
        }
        if (orders == null) {
            return;
        }
        for (OrderListResponse.OrderItem item : orders) {
            int status = item.getOrderStatus();
            if (status == cn.obbetor.android.client.shouqi.order.OrderState.COMPLETED.getCode() || status == cn.obbetor.android.client.shouqi.order.OrderState.ORDER_CANCEL_NOPAY.getCode()) {
                finishedShouqiOrders.add(item);
            } else {
                unfinishedOrders.add(item);
            }
        }
        notifyOrdersChanged();
    }

    public List<OrderListItem> getOrders() {
        return orders;
    }

    /**
     * Merges right away, then starts the list poll only when it is not already refreshing, so a
     * poll in progress is not restarted.
     */
    public void refreshOrders(List<OrderListItem> incomingOrders) {
        updateOrders(incomingOrders);
        if (!orderListLoader.isRefreshing()) {
            orderListLoader.startRefresh();
        }
    }

    /**
     * Overwrites any earlier response for the same number. Responses without a number are dropped.
     */
    public void cacheOrderPolling(OrderPollingResponse pollingResponse) {
        if (pollingResponse == null) {
            return;
        }
        if (TextUtils.isEmpty(pollingResponse.orderNumber)) {
            return;
        }
        statusCache.put(pollingResponse.orderNumber, pollingResponse);
    }

    /**
     * The key is the detail's getOrderDriverPhone value, and details without it are not cached. A
     * later detail with the same key replaces the earlier one.
     */
    public void cacheOrderDetail(OrderDetailResponse orderDetail) {
        if (orderDetail == null) {
            return;
        }
        if (TextUtils.isEmpty(orderDetail.getOrderDriverPhone())) {
            return;
        }
        Logger.i("订单流", " >>> 将新详情数据写入缓存 ：" + orderDetail.getOrderDriverPhone());
        orderDetailCache.put(orderDetail.getOrderDriverPhone(), orderDetail);
    }

    public void removeParkDataListener(ParkDataListener listener) {
        WeakHashMap<ParkDataListener, Void> listeners = driverListeners;
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void removeShouqiDataListener(ShouqiDataListener listener) {
        WeakHashMap<ShouqiDataListener, Void> listeners = shouqiListeners;
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Held weakly: the caller must keep its own reference, or the listener may be dropped without
     * being removed.
     */
    public void addOrderListener(OrderEventListener listener) {
        orderListeners.put(listener, null);
    }

    public void addParkDataListener(ParkDataListener listener) {
        driverListeners.put(listener, null);
    }

    public void addShouqiDataListener(ShouqiDataListener listener) {
        shouqiListeners.put(listener, null);
    }

    /**
     * Handles the driver-state poll, which runs only for calling orders. Every terminal callback
     * removes the order from that poll before anything else, so it stops being polled.
     */
    private class UserOrderUpdaterListener implements OrderPollingManager.Listener {

        @Override
        public void onOrderCancelled(String bookingId, String orderNumber, String driverId) {
            // 停止轮询
            driverStateLoader.removePollingKey(bookingId, orderNumber);
            // 刷新订单列表
            orderListLoader.startRefresh();
        }

        /**
         * Unlike onOrderCancelled, it also tells listeners through notifyOrderCancelled and shows
         * a dispatch-failure notice. The third callback argument is passed to OrderType.fromCode
         * as a type code.
         */
        @Override
        public void onOrderTimeout(String bookingId, String orderNumber, String driverId) {
            // 停止轮询
            driverStateLoader.removePollingKey(bookingId, orderNumber);
            notifyOrderCancelled(bookingId, orderNumber);
            // 刷新订单列表
            orderListLoader.startRefresh();

            new OrderDispatchNotifier().notifyDispatchFailure(OrderType.fromCode(driverId));
        }

        /**
         * Example: cached and new status are equal and both statusLists have 3 entries, but index
         * 1 differs, so changed becomes true. The response is then cached and reported. With equal
         * status and equal lists, nothing happens.
         */
        @Override
        public void onOrderUpdated(String bookingId, OrderPollingResponse value) {
            if (value == null) {
                return;
            }

            // 与缓存的轮询结果比较，有变化时才更新缓存并通知
            OrderPollingResponse cached = getOrderPolling(value.orderNumber);
            boolean changed;
            if (cached == null) {
                changed = true;
            } else if (!Objects.equals(cached.status, value.status)) {
                changed = true;
            } else if (cached.statusList == null && value.statusList == null) {
                changed = false;
            } else if (cached.statusList == null || value.statusList == null
                    || cached.statusList.size() != value.statusList.size()) {
                changed = true;
            } else {
                changed = false;
                for (int index = 0; index < value.statusList.size(); index++) {
                    if (!Objects.equals(cached.statusList.get(index), value.statusList.get(index))) {
                        changed = true;
                        break;
                    }
                }
            }
            if (changed) {
                cacheOrderPolling(value);
                notifyOrderRemoved(bookingId, value.orderNumber);
            }
        }

        /**
         * Once a driver accepts, the list poll picks up the new state. dispatchOrderStates then
         * hands the order to the change loader.
         */
        @Override
        public void onOrderAccepted(String bookingId, String orderNumber, String driverId) {
            // 1. 停轮询
            driverStateLoader.removePollingKey(bookingId, orderNumber);
            // 2. 刷新订单列表：接单后由订单列表与详情接手
            orderListLoader.startRefresh();
        }
    };

    /**
     * Each list poll result goes through updateOrders, which is the same path that refreshOrders
     * uses.
     */
    private class OrderListListener implements NearbyDriversUpdater.NearbyDriversListener {

        @Override
        public void onDriversUpdated(List<OrderListItem> drivers) {

            updateOrders(drivers);
        }
    };

    /**
     * Handles each loaded order detail. It stops the change poll for a settled order, a
     * user-cancelled order that is still pending, or a driver cancel or no-response. It records a
     * statistics event for a finished order that is pending, and always passes the detail on to
     * listeners. The value of getOrderDriverPhone is used where the other callers pass an order
     * number.
     */
    private class DaijiaOrderDetailListener implements DaijiaOrderDetailLoader.Listener {

        @Override
        public void onOrderDetailUpdate(OrderDetailResponse orderDetail, boolean isUpdateDetail) {
            Logger.i("订单流", " >>> DaijiaOrderDetailLoaderImpl.onOrderDetailUpdate ，新详情接口的数据回调>>> ");

             boolean isFinishedOrderInfo = isFinishedDetail(orderDetail);
             boolean isOrderPending = orderDetail.isOrderPending();
             boolean isDriverCanceled = orderDetail.getOrderType() == OrderState.CanceledByDriver || orderDetail.getOrderType() == OrderState.NoDriverResponse ||
             orderDetail.getOrderType() == OrderState.CanceledByDriverNew;
             boolean isCanceledByUser = orderDetail.getOrderType() == OrderState.CanceledByUser || orderDetail.getOrderType() == OrderState.Canceled;
             if (orderDetail.getOrderType() == OrderState.Settled || (isCanceledByUser && isOrderPending) || isDriverCanceled) {
                 Logger.i("订单流", " >>> 订单被取消或者是结束或者是无响应，都停止新轮询接口的轮询");
                 Logger.i("订单流", " >>> DaijiaOrderDetailLoaderImpl.onOrderDetailUpdate removeOrder>>> ");
                 orderChangeLoader.removeOrder(orderDetail.getDaijiaOrderInfo().bookingId, orderDetail.getOrderDriverPhone(), orderDetail.getDaijiaOrderSid());
             }

             if (isFinishedOrderInfo && isOrderPending) {
                 StatisticsHelper.onEvent(EDJApp.getInstance(), "id.custom.event");
             }
             notifyOrderStatusChanged(orderDetail.getDaijiaOrderInfo().bookingId, orderDetail.getOrderDriverPhone(), orderDetail, isUpdateDetail);
        }
    }

    /**
     * Handles change poll results. The first result for an order is cached, loads the detail and
     * reports the state without telling listeners. Every later result is passed to listeners, and
     * the side effects run again only when the state moved or the server asks for a detail update.
     */
    private class BookOrderChangeInfoListener implements BookOrderChangeUpdater.BookOrderChangeCallback {

        @Override
        public void onItemUpdated(String driverCarModel, String orderDriverPhone, ChangeInfoResponse changeInfo) {
            Logger.i("订单流", " >>> BookOrderChangeInfoUpdaterListenerImpl.orderChangeInfoDidUpdate() 订单流新轮询接口回调 <<< ");
            // 最新服务端响应的数据
            if (changeInfo == null) {
                return;
            }
            String orderNumber = changeInfo.orderNumber;
            // 本地缓存的数据
            ChangeInfoResponse cachedChangeInfo = changeInfoCache.get(orderNumber);
            // The previous value is read before the put, because once overwritten the comparison
            // below would always see equal states.
            changeInfoCache.put(orderNumber, changeInfo);

            if (cachedChangeInfo == null) {
                Logger.i("订单流", "第一次本地ChangeInfo缓存为空，或者也有可能其他情况下导致ChangeInfo为空也未可知");
                orderDetailLoader.loadOrderDetail(changeInfo.orderId, false, false);
                OrderApi.reportOrderState(changeInfo.getOrderState(), changeInfo.orderCityId);
                removeIfFinished(changeInfo);
                return;
            }

            notifyOrderStateDidChanged(driverCarModel, orderDriverPhone, changeInfo);

            // Example: cached Accepted and new Waiting. The notification-permission dialog check
            // runs, the detail reloads and the state is reported. The same state without
            // isUpdateDetail does none of this.
            if (cachedChangeInfo.getOrderState() != changeInfo.getOrderState() || changeInfo.isUpdateDetail()) {
                if (changeInfo.getOrderState() == OrderState.Waiting) {
                    NotificationUtils.checkAndShowOpenNotificationDialog();
                }
                if (changeInfo.getOrderState() == OrderState.Completed
                        || changeInfo.getOrderState() == OrderState.Completed1) {

                    AppGlobals.adEventBus.post(new OrderCompletedEvent(null));
                }

                orderDetailLoader.loadOrderDetail(changeInfo.orderId, false, false);
                OrderApi.reportOrderState(changeInfo.getOrderState(), changeInfo.orderCityId);
                removeIfFinished(changeInfo);
            }
        }

        /**
         * Uses the same stop rules as DaijiaOrderDetailListener but reads them from the change
         * info, and passes bookingId, orderNumber and orderId to removeOrder.
         */
        public void removeIfFinished(ChangeInfoResponse changeInfo) {
            boolean isPayPending = changeInfo.isPayPending();
            boolean isDriverCanceled = changeInfo.getOrderState() == OrderState.CanceledByDriver
                    || changeInfo.getOrderState() == OrderState.NoDriverResponse
                    || changeInfo.getOrderState() == OrderState.CanceledByDriverNew;
            boolean isCanceledByUser = changeInfo.getOrderState() == OrderState.CanceledByUser
                    || changeInfo.getOrderState() == OrderState.Canceled;
            if (changeInfo.getOrderState() == OrderState.Settled || (isCanceledByUser && isPayPending)
                    || isDriverCanceled) {
                Logger.i("订单流", " >>> 订单被取消或者是结束或者是无响应，都停止新轮询接口的轮询");
                Logger.i("订单流", " >>> DaijiaOrderDetailLoaderImpl.onOrderDetailUpdate removeOrder>>> ");
                orderChangeLoader.removeOrder(changeInfo.getBookingId(), changeInfo.getOrderNumber(),
                        changeInfo.getOrderId());
            }
        }
    }

    /**
     * 订单变更轮询回调时通知界面；订单被取消或无司机响应时发出订单变化事件。
     */
    private void notifyOrderStateDidChanged(String driverId, String orderNumber, ChangeInfoResponse changeInfo) {
        // The BookOrderChangedEvent is posted only for CanceledByDriver, CanceledByUser and
        // NoDriverResponse. Listeners get every result that reaches this method, whatever its
        // state.
        Logger.i("订单流", "BookOrderManager.notifyOrderStateDidChanged 轮询接口回调");

        if (changeInfo == null) {
            return;
        }
        if (changeInfo.getOrderState() == OrderState.CanceledByDriver || changeInfo.getOrderState() == OrderState.CanceledByUser || changeInfo.getOrderState() == OrderState.NoDriverResponse) {
            AppGlobals.adEventBus.post(new BookOrderChangedEvent(null));
        }

        List<OrderEventListener> listeners = new ArrayList<OrderEventListener>(orderListeners.keySet());
        for (OrderEventListener listener : listeners) {
            listener.onOrderLoaded(driverId, orderNumber, changeInfo);
        }
    }

    /**
     * Handles Shouqi status results. Listeners get the detail first, and then the location loader
     * is started or stopped from the status. The status loader stops on a system or
     * customer-service cancel, which also clears the cache entry through clearShouqiOrder, and on
     * the pay and other cancel states listed.
     */
    private class OrderDetailListener implements OrderUpdaterLegacy.Listener {
        @Override
        public void onResult(OrderDetailResponse2 value) {
            if (value == null) {
                return;
            }
            List<ShouqiDataListener> listeners = new ArrayList<ShouqiDataListener>(shouqiListeners.keySet());
            for (ShouqiDataListener listener : listeners) {
                listener.onOrderDetail(value);
            }

            // Uses the alias status to stop location polling at END_TRIP or later. The plain
            // status in the range from ACCEPTED up to, but not including, END_TRIP restarts
            // location refresh on every result.
            if (value.getOrderCurStatusAlias() >= cn.obbetor.android.client.shouqi.order.OrderState.END_TRIP.getCode()) {
                shouqiInfoLoader.stopRefresh();
            } else if (value.getOrderCurStatus() >= cn.obbetor.android.client.shouqi.order.OrderState.ACCEPTED.getCode()
                    && value.getOrderCurStatus() < cn.obbetor.android.client.shouqi.order.OrderState.END_TRIP.getCode()) {
                shouqiInfoLoader.startRefresh(value.getOrderNo(), value.getPartnerOrderNo());
            }

            // 系统取消或客服取消时停止轮询，并清理缓存
            if (value.getOrderCurStatus() == cn.obbetor.android.client.shouqi.order.OrderState.SYS_CANCELED.getCode()
                    || value.getOrderCurStatus() == cn.obbetor.android.client.shouqi.order.OrderState.CS_CANCELED.getCode()) {
                shouqiStatusLoader.stopRefresh();
                AppGlobals.adEventBus.post(new SimpleEvent(null));
                clearShouqiOrder(value.getOrderNo());
            }

            if(value.getOrderCurStatus() == cn.obbetor.android.client.shouqi.order.OrderState.ONLINE_PAY_TO_EDJ.getCode() || value.getOrderCurStatus() == cn.obbetor.android.client.shouqi.order.OrderState.ONLINE_PAY.getCode()
                    || value.getOrderCurStatus() == cn.obbetor.android.client.shouqi.order.OrderState.OFFLINE_PAY.getCode() || value.getOrderCurStatus() == cn.obbetor.android.client.shouqi.order.OrderState.DRIVER_OVERTIME_CANCELED.getCode()
                    || value.getOrderCurStatus() == cn.obbetor.android.client.shouqi.order.OrderState.CUSTOMER_CANCELED.getCode()) {
                shouqiStatusLoader.stopRefresh();
            }
        }
    }

    /**
     * Forwards each non-null car location to the Shouqi listeners without changing any state.
     */
    private class ShouqiOrderStateListener implements OrderUpdater.Listener {
        @Override
        public void onResult(CarLocationResponse value) {
            if (value == null) {
                return;
            }
            List<ShouqiDataListener> listeners = new ArrayList<ShouqiDataListener>(shouqiListeners.keySet());
            for (ShouqiDataListener listener : listeners) {
                listener.onCarLocation(value);
            }
        }
    }

    /**
     * While the park service runs, each result starts the driver-info and trace loaders again for
     * the order id. Once the result reports the service finished, it posts ParkOrdersClearedEvent
     * and empties orderDataList. Those two loaders are not stopped here.
     */
    private class OrderDataListener implements ParkOrderLoader.Listener {
        @Override
        public void onOrderData(OrderInfo.OrderData orderData) {
            if (orderData == null) {
                return;
            }
            List<ParkDataListener> listeners = new ArrayList<ParkDataListener>(driverListeners.keySet());
            for (ParkDataListener listener : listeners) {
                listener.onOrderData(orderData);
            }
            if (!orderData.isServiceFinish()) {
                driverInfoLoader.start(orderData.id);
                parkTraceLoader.start(orderData.id);
            }
            if (orderData.isServiceFinish()) {
                AppGlobals.adEventBus.post(new ParkOrdersClearedEvent(null));
                orderDataList.clear();
            }
        }
    }

    /**
     * Forwards each non-null driver info to the park listeners.
     */
    private class DriverInfoListener implements DriverInfoLoader.Listener {
        @Override
        public void onDriverInfo(DriverInfo driverInfo) {
            if (driverInfo == null) {
                return;
            }
            List<ParkDataListener> listeners = new ArrayList<ParkDataListener>(driverListeners.keySet());
            for (ParkDataListener listener : listeners) {
                listener.onDriverInfo(driverInfo);
            }
        }
    }

    /**
     * Forwards each non-null trace list to the park listeners.
     */
    private class ParkTraceListener implements ParkTraceLoader.Listener {
        @Override
        public void onParkTraces(List<ParkTrace> traceList) {
            if (traceList == null) {
                return;
            }
            List<ParkDataListener> listeners = new ArrayList<ParkDataListener>(driverListeners.keySet());
            for (ParkDataListener listener : listeners) {
                listener.onParkTraces(traceList);
            }
        }
    }

    /**
     * 订单详情更新时通知界面。
     */
    private void notifyOrderStatusChanged(String driverId, String orderNumber, OrderDetailResponse response,
            boolean requestModified) {
        List<OrderEventListener> listeners = new ArrayList<OrderEventListener>(orderListeners.keySet());
        for (OrderEventListener listener : listeners) {
            listener.onOrderStatusChanged(driverId, orderNumber, response, requestModified);
        }
    }

    /**
     * 通知界面，订单完成
     * 
     * @param bookingId
     * @param orderNumber
     */
    private void notifyOrderRemoved(String bookingId, String orderNumber) {
        List<OrderEventListener> listeners = new ArrayList<OrderEventListener>(orderListeners.keySet());
        for (OrderEventListener listener : listeners) {
            listener.onOrderFinished(bookingId, orderNumber);
        }
    }

    /**
     * 当一个订单从呼叫状态变为已接单状态时通知界面
     * 
     * @param oldItem
     */
    private void notifyOrderSelected(OrderListItem oldItem) {
        List<OrderEventListener> listeners = new ArrayList<OrderEventListener>(orderListeners.keySet());
        for (OrderEventListener listener : listeners) {
            listener.onOrderSelected(oldItem);
        }

    }

    /**
     * 通知界面，订单错误。
     * 
     * @param driverId
     * @param orderNumber
     */
    private void notifyOrderError(String driverId, String orderNumber) {
        AppGlobals.adEventBus.post(new BookOrderChangedEvent(null));
        notifyOrdersChanged();
        List<OrderEventListener> listeners = new ArrayList<OrderEventListener>(orderListeners.keySet());
        for (OrderEventListener listener : listeners) {
            listener.onOrderError(driverId, orderNumber);
        }
    }

    /**
     * 通知界面，订单取消。
     * 
     * @param driverId
     * @param orderNumber
     */
    private void notifyOrderCancelled(String driverId, String orderNumber) {
        AppGlobals.adEventBus.post(new BookOrderChangedEvent(null));
        notifyOrdersChanged();
        List<OrderEventListener> listeners = new ArrayList<OrderEventListener>(orderListeners.keySet());
        for (OrderEventListener listener : listeners) {
            listener.onOrderCancelled(driverId, orderNumber);
        }
    }

    /**
     * True for appointment-channel orders except those whose source is the string "170". Null
     * gives false.
     */
    public static boolean isAppointmentOrder(OrderListItem orderListItem) {
        return orderListItem != null && OrderType.Appointment == orderListItem.getChannelType()
                && !"170".equals(orderListItem.source);
    }

    public static boolean isTimeComboOrder(OrderListItem orderListItem) {
        return orderListItem != null && OrderType.TimeCombo == orderListItem.getChannelType();
    }

    public static boolean isWashCarOrder(OrderListItem orderListItem) {
        return orderListItem != null && OrderType.WashCarOne == orderListItem.getChannelType();
    }

    public static boolean isSelfChoseWashCarOrder(OrderListItem orderListItem) {
        return orderListItem != null && OrderType.SelfChoseWashCar == orderListItem.getChannelType();
    }

    /**
     * Uses the same rule as isAppointmentOrder, but reads the channel and source from the change
     * info.
     */
    public static boolean isAppointmentChangeInfo(ChangeInfoResponse changeInfo) {
        return changeInfo != null && OrderType.Appointment == changeInfo.getChannelType()
                && !"170".equals(changeInfo.getOrderSource());
    }

    /**
     * True for the five channel types listed; any other channel, or null, gives false.
     */
    public static boolean isInstantOrder(OrderListItem orderListItem) {
        return orderListItem != null
                && (OrderType.SpecialPrice == orderListItem.getChannelType()
                        || OrderType.OneKey == orderListItem.getChannelType()
                        || OrderType.Multi == orderListItem.getChannelType()
                        || OrderType.Single == orderListItem.getChannelType()
                        || (OrderType.Remote == orderListItem.getChannelType()));
    }

    /** A driver took the order (it may have been cancelled since). */
    public static boolean isDriverAssigned(OrderListItem orderListItem) {
        // Only checks for a non-empty driverId; the order's state is not examined.
        return orderListItem != null && !TextUtils.isEmpty(orderListItem.driverId);
    }

    /**
     * Uses the same three calling states that dispatchOrderStates sends to the driver-state poll.
     */
    public static boolean isCallingOrder(OrderListItem orderListItem) {
        if (orderListItem == null) {
            return false;
        }
        return orderListItem.getOrderState() == OrderState.Calling1 || orderListItem.getOrderState() == OrderState.Calling2 || orderListItem.getOrderState() == OrderState.Calling3;
    }

    /**
     * Null-safe: isFinishedOrderInfo returns false for null, and && then skips the onlinePayStatus
     * read.
     */
    public static boolean isCompletedWithFee(OrderItem orderInfo) {
        return isFinishedOrderInfo(orderInfo) && orderInfo.onlinePayStatus != 0;
    }

    public static boolean isFinishedOrderInfo(OrderItem orderInfo) {
        if (orderInfo == null) {
            return false;
        }
        return orderInfo.getOrderState() == OrderState.Completed || orderInfo.getOrderState() == OrderState.Completed1
                || orderInfo.getOrderState() == OrderState.Settled;
    }

    /**
     * Finished means Completed, Completed1 or Settled. A cancelled order is not finished here.
     */
    public static boolean isFinishedDetail(OrderDetailResponse orderDetail) {
        if (orderDetail == null) {
            return false;
        }
        return orderDetail.getOrderType() == OrderState.Completed || orderDetail.getOrderType() == OrderState.Completed1
                || orderDetail.getOrderType() == OrderState.Settled;
    }

    /**
     * Compares getPaymentChannel with Appointment and getOrderCostText with "170", by the same
     * pattern as the other appointment checks.
     */
    public static boolean isAppointmentDetail(OrderDetailResponse orderDetail) {
        return orderDetail != null && OrderType.Appointment == orderDetail.getPaymentChannel()
                && !"170".equals(orderDetail.getOrderCostText());
    }

    /**
     * Runs the whole list pipeline: merge, build the pay summary, dispatch to the polls, update
     * the location service, and stop the list poll when there is nothing left to watch. Example:
     * two orders with needPay 1500 and 500 give a map of their ids to "1500" and "500", and a
     * payFee of 2000.
     */
    public void updateOrders(List<OrderListItem> incomingOrders) {
        mergeOrders(incomingOrders);
        // The orders still to pay, id to amount due in fen, for paying them together.
        HashMap<String, String> payOrders = new HashMap<String, String>();
        int payFee = 0;
        for (OrderListItem item : getOrders()) {
            if (item.needsPay()) {
                payOrders.put(item.orderId, String.valueOf(item.needPay));
                payFee += item.needPay;
            }
        }
        if (EDJApp.getInstance().getOrderManager() != null) {
            EDJApp.getInstance().getOrderManager().setPayOrders(payOrders, payFee);
        }
        dispatchOrderStates();
        showOrderStateNotification();
        // The list poll stops only when the list is empty and no calling order is being polled.
        // addOrdersFromInfo, the two-argument cancelOrder, refreshOrders and the driver-state
        // callbacks start it again.
        if (getOrders().size() == 0 && driverStateLoader.getPollingCount() == 0) {
            orderListLoader.stopRefresh();
        }
    }

    /**
     * Listeners get each trace first. Once the trace's order state code reaches Destination or
     * beyond, the trace is dropped. Listeners therefore always see the last trace before it is
     * removed.
     */
    private class OrderTraceListener implements OrderTraceTracker.TraceListener {
        @Override
        public void onTraceUpdated(String driverId, String orderNumber, String orderID, EDJOrderTraceInfo traceInfo) {

            notifyOrderTraceChanged(driverId, orderNumber, orderID, traceInfo);
            if (traceInfo != null && traceInfo.orderStatesInfo != null && traceInfo.orderStatesInfo.getOrderState().getCode() >= OrderState.Destination.getCode()) {
                removeTrace(orderNumber);
            }
        }
    }
}
