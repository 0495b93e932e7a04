package cn.obbetor.android.client.module.order;

import android.annotation.SuppressLint;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.order.OrderBookingInfo;
import cn.obbetor.android.client.api.order.OrderDetailInfo;
import cn.obbetor.android.client.api.order.OrderStatusCode;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.OrderBookingItemsListener;
import cn.obbetor.android.client.data.UserStatusListener;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.common.log.Logger;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class BookOrderManager { // 预约司机管理器
    private static Logger logger = Logger.create(BookOrderManager.class.getSimpleName());
    /**
     * This is used as a weak set. The value is always null, and listeners that are no longer
     * referenced elsewhere drop out without removeListener.
     */
    private WeakHashMap<OrderManagerListener, Void> listeners = new WeakHashMap<OrderManagerListener, Void>();
    private ArrayList<OrderBookingItem> bookingItems = new ArrayList<OrderBookingItem>();
    private HashMap<String, OrderBookingItem> bookingItemCacheMap = new HashMap<String, OrderBookingItem>();
    private HashMap<String, OrderDetailInfo> orderDetailCache = new HashMap<String, OrderDetailInfo>();

    /**
     * This list is static, so it is shared by every manager instance. Access goes through the
     * synchronized static methods below.
     */
    private static List<OrderBookingItemsListener> orderBookingItemsListeners = new ArrayList<OrderBookingItemsListener>();

    private UserStatusListenerImpl userStatusListener = new UserStatusListenerImpl();
    private BookOrderDriversUpdater currentOrdersUpdater = new BookOrderDriversUpdater();
    private BookOrderOrderDetailUpdater orderDetailUpdater = new BookOrderOrderDetailUpdater();
    private BookOrderPoller poller = new BookOrderPoller();

    public BookOrderManager() {
        currentOrdersUpdater.setListener(new BookOrderDriversUpdaterListenerImpl());
        orderDetailUpdater.setListener(new BookOrderOrderDetailUpdaterListenerImpl());
        poller.setListener(new BookOrderPollerListenerImpl());
        // Refreshing starts as soon as the manager is built.
        currentOrdersUpdater.startRefresh();
        UserStatusManager.addListener(userStatusListener); // 监听用户信息改变
    }

    public BookOrderPoller getPoller() {
        return this.poller;
    }

    public void addListener(OrderManagerListener listener) {
        this.listeners.put(listener, null);
    }

    public void removeListener(OrderManagerListener listener) {
        this.listeners.remove(listener);
    }

    public List<OrderBookingItem> getAllBookingItems() {
        return this.bookingItems;
    }

    public void clearAllBookingItems() {
        this.bookingItems.clear();
        onOrderBookingItemsChanged();
    }

    public OrderBookingItem getBookingItemFrom(String bookingId) {
        return this.bookingItemCacheMap.get(bookingId);
    }

    public void refreshData() {
        logger.debug("refreshData");
        this.currentOrdersUpdater.startRefresh();
        this.orderDetailUpdater.refreshNow();
    }

    /**
     * 司机取消订单的推送
     *
     * @param driverName 司机姓名
     * @param driverId   司机ID
     */
    public void notifyDriverCancelOrder(String driverName, String driverId, String order_id, String reason) {
        DriverCancelOrderHandler handler = new DriverCancelOrderHandler(EDJApp.getInstance().getTopActivity());
        handler.process(driverName, driverId, order_id, reason);
    }

    public void updateBookingItemStateForAccept(ArrayList<String> bookingItemIds) {
        for (String str : bookingItemIds) {
            for (OrderBookingItem it : this.bookingItems) {
                // Only items still Calling move to Accept. No listener is notified here.
                if (str.equals(it.getBookingId()) && it.getState() == OrderBookingState.Calling) {
                    it.setState(OrderBookingState.Accept);
                }
            }
        }
    }

    /**
     * The new item starts as Calling, and its booking type is passed to the poller.
     */
    public OrderBookingItem addBookingOrder(String bookingId, OrderSubmitInfo submitInfo) {
        if (Logger.isLoggerEnable()) logger.info("bookOrderManageer.bookingitems addBookingOrder bookingId:" + bookingId + ",submit:" + submitInfo.toString());
        OrderBookingItem orderBookingItem = new OrderBookingItem();
        {
            orderBookingItem.setBookingId(bookingId);
            orderBookingItem.setSubmitInfo(submitInfo);
            orderBookingItem.setState(OrderBookingState.Calling);
            // New local bookings go to the front. Bookings first seen from the server are appended
            // at the end.
            this.bookingItems.add(0, orderBookingItem); // 将结果加入到bookingItems数组中
            onOrderBookingItemsChanged();
            this.bookingItemCacheMap.put(bookingId, orderBookingItem); // 将结果加入到bookingItemCacheMap中,以bookingid为key
            // The poller watches this booking until it reports accept, refuse or timeout.
            this.poller.addOrderBooking(bookingId, submitInfo.getBookingType().getValue()); // 侦测服务单的状态
            this.currentOrdersUpdater.startRefresh();
        }

        return orderBookingItem;
    }

    public void updateWithCurrentOrderBookings(ArrayList<OrderBookingInfo> bookings) {
        onCurrentOrdersDidUpdated(bookings);
        // Refreshing may have stopped after an empty result, so it is restarted here.
        if (!this.currentOrdersUpdater.isRunning()) {
            currentOrdersUpdater.startRefresh();
        }
    }

    public void cancelBooking(String bookingId, List<String> orders) {
        if (Logger.isLoggerEnable()) logger.info("cancelBooking:" + bookingId + ",orders:" + orders.toString());
        this.poller.removeOrderBooking(bookingId);
        currentOrdersUpdater.startRefresh();

        for (String order_id : orders) {
            OrderDetailInfo orderDetail = orderDetailCache.get(order_id);
            // Only orders that had a driver id were handed to the detail updater, so only those
            // can be removed from it.
            if (orderDetail != null && orderDetail.getDriver_id() != null && orderDetail.getDriver_id().length() > 0) {
                orderDetailUpdater.removeOrder(bookingId, orderDetail.getDriver_id());
            }

        }

        OrderBookingItem bookingItem = getBookingItemFrom(bookingId);
        // If the cancelled list covers as many orders as the booking has, the whole item leaves
        // the list. Otherwise only the cancelled orders are pruned from a copy of its orders. The
        // cache map entry is kept in both cases.
        if (bookingItem != null && bookingItem.getNumber() == orders.size()) {
            bookingItems.remove(bookingItem);
            onOrderBookingItemsChanged();
        } else if (bookingItem != null && bookingItem.getBookingInfo() != null) {
            ArrayList<OrderDetailInfo> details = new ArrayList<OrderDetailInfo>();
            details.addAll(bookingItem.getBookingInfo().getOrders());
            // Stepping i back after a removal keeps the next order from being skipped.
            for (int i = 0; i < details.size(); i++) {
                OrderDetailInfo info = details.get(i);
                if (orders.contains(info.getOrder_id())) {
                    details.remove(info);
                    i--;
                }
            }
            bookingItem.getBookingInfo().setOrders(details);
        }
    }

    /**
     * The bookings list is modified in place. Service-call bookings that are still Calling are
     * removed from it.
     */
    private void onCurrentOrdersDidUpdated(ArrayList<OrderBookingInfo> bookings) { // 处理目前订单状态的更改
        if (Logger.isLoggerEnable()) logger.info("onCurrentOrdersDidUpdated:" + bookings.toString());
        // Order matters here. Calling service-call bookings are dropped first, so any local item
        // with the same id is treated as deleted. Deletions are computed before
        // updateCurrentBookings appends new items. Detail tracking runs last, once the booking
        // items reflect this refresh.
        delete400CallingOrders(bookings);
        ArrayList<OrderBookingItem> deletedItems = getDeletedItemsFromCurrentBookings(bookings);
        updateCurrentBookings(bookings);
        processDeletedItems(deletedItems);
        addOrder2UpdaterOfBookings(bookings);

        // This list no longer holds the service-call bookings removed above. So a refresh
        // containing only such bookings, with nothing polled, also stops refreshing.
        if (bookings.size() == 0 && this.poller.getAllBookingIds().size() == 0) {
            currentOrdersUpdater.stopRefresh();
        }
    }

    private void delete400CallingOrders(ArrayList<OrderBookingInfo> bookings) {
        // Stepping i back after a removal keeps the element that shifted into slot i from being
        // skipped.
        for (int i = 0; i < bookings.size(); i++) {
            OrderBookingInfo info = bookings.get(i);
            OrderBookingType bookingType = OrderBookingType.valueFromString(info.getBookType());
            OrderBookingState newState = getStateOfBookingInfo(info);
            if (bookingType == OrderBookingType.ServiceCall && newState == OrderBookingState.Calling) { // 400呼叫
                bookings.remove(i);
                i--;
            }
        }
    }

    private void addOrder2UpdaterOfBookings(ArrayList<OrderBookingInfo> bookings) {
        for (OrderBookingInfo booking : bookings) {
            // 查找刚从服务器返回来的订单
            for (OrderDetailInfo order : booking.getOrders()) {
                // 判断是否是正在等待应答或者进行中的订单并且driverid的长度大于0
                if ((order.getOrder_state_code() == OrderStatusCode.Calling1 || order.getOrder_state_code() == OrderStatusCode.Calling2
                        || order.getOrder_state_code() == OrderStatusCode.Accepted || order.getOrder_state_code() == OrderStatusCode.Driving || order.getOrder_state_code() ==
                        OrderStatusCode.Waiting)
                        && order.getDriver_id().length() > 0 && !orderDetailCache.containsKey(order.getOrder_id())) {
                    // 订单未缓存,增加到本地缓存中
                    orderDetailCache.put(order.getOrder_id(), order);
                    // 加入到BookOrderOrderDetailUpdater中，订单将被BookOrderOrderDetailUpdater侦测
                    orderDetailUpdater.addOrder(booking.getBookingId(), order.getDriver_id(), order.getOrder_id());
                }

            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void updateCurrentBookings(ArrayList<OrderBookingInfo> bookings) {
        for (OrderBookingInfo aBookingInfo : bookings) {
            OrderBookingState newState = getStateOfBookingInfo(aBookingInfo);
            OrderBookingItem bookingObj = getBookingItemFrom(aBookingInfo.getBookingId());
            if (bookingObj == null) { // 没有，新增加的订单
                bookingObj = new OrderBookingItem();
                bookingObj.setState(newState);
                bookingObj.setBookingId(aBookingInfo.getBookingId());
                bookingObj.setBookingInfo(aBookingInfo);
                OrderSubmitInfo submitInfo = new OrderSubmitInfo();
                submitInfo.setAddress(aBookingInfo.getAddress());
                submitInfo.setMobile(aBookingInfo.getContactPhone());
                submitInfo.setBonusSN(aBookingInfo.getBonusSN());
                submitInfo.setNumber(aBookingInfo.getNumber());
                submitInfo.setDriverId(aBookingInfo.getDriverId());
                submitInfo.setDriverName(aBookingInfo.getDriverName());
                submitInfo.setLatitude(aBookingInfo.getLat());
                submitInfo.setLongitude(aBookingInfo.getLng());
                submitInfo.setAddressEdited(false);
                Date t;
                try {
                    // If the order time cannot be parsed, the current time is used as the submit
                    // time.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    t = df.parse(aBookingInfo.getOrderTime());
                } catch (Exception e) {
                    t = new Date(); // 当前时间,不做处理
                }

                submitInfo.setSubmitTime(t);
                submitInfo.setBookingType(OrderBookingType.valueFromString(aBookingInfo.getBookType()));
                bookingObj.setSubmitInfo(submitInfo);
                bookingItems.add(bookingObj);
                onOrderBookingItemsChanged();
                bookingItemCacheMap.put(aBookingInfo.getBookingId(), bookingObj);
                // 侦测服务单的状态
                if (newState == OrderBookingState.Calling && !poller.isPollingBooking(bookingObj.getBookingId())) {
                    poller.addOrderBooking(bookingObj.getBookingId(), aBookingInfo.getBookType());
                }
            } else {
                // The cache map is never pruned, so a booking dropped from the list by
                // clearAllBookingItems or a deletion comes back as the same object when the server
                // reports it again.
                if (!bookingItems.contains(bookingObj)) {
                    bookingItems.add(bookingObj);
                    onOrderBookingItemsChanged();
                }

                // Booking already exist
                if (bookingObj.getState() == OrderBookingState.Calling && bookingObj.getState() != newState) {
                    poller.removeOrderBooking(bookingObj.getBookingId());
                    bookingObj.setBookingInfo(aBookingInfo);
                    bookingObj.setState(newState);
                    notifyOrderBookingAccept(aBookingInfo.getBookingId(), null); // 发送已应答消息通知
                } else { // 判断,有一个订单应答了,而其他的订单没有应答
                    OrderBookingInfo oldOrderBookingInfo = bookingObj.getBookingInfo();
                    bookingObj.setBookingInfo(aBookingInfo);
                    try {
                        // Per-order notices are only sent for multi-order bookings. Each order is
                        // matched by id against the previous booking info, and only orders that
                        // were Calling1/Calling2 before can trigger a timeout or accept notice.
                        if (aBookingInfo.getOrders().size() > 1) {

                            ArrayList<OrderDetailInfo> orderDetailInfos = aBookingInfo.getOrders();

                            for (OrderDetailInfo orderDetailInfo : orderDetailInfos) {
                                if (oldOrderBookingInfo != null && oldOrderBookingInfo.getOrders() != null) {
                                    for (OrderDetailInfo orderDetailInfo1 : oldOrderBookingInfo.getOrders()) {
                                        if ((orderDetailInfo.getOrder_id()).equals(orderDetailInfo1.getOrder_id())) { // 订单id 相同
                                            if (orderDetailInfo1.getOrder_state_code() == OrderStatusCode.Calling1 || orderDetailInfo1.getOrder_state_code() ==
                                                    OrderStatusCode.Calling2) { // 老订单状态是等待中
                                                if (orderDetailInfo.getOrder_state_code() == OrderStatusCode.NoDriverResponse) { // 新接单状态是无人接单（超时）
                                                    notifOrderMemberBookingTimeout(aBookingInfo.getBookingId(), orderDetailInfo.getOrder_id());
                                                }

                                                if (orderDetailInfo.getOrder_state_code() != OrderStatusCode.Destination && orderDetailInfo.getOrder_state_code() ==
                                                        OrderStatusCode.Accepted) {
                                                    notifyOrderBookingAccept(aBookingInfo.getBookingId(), orderDetailInfo.getOrder_id()); // 发送已应答消息通知
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // This is sent for every booking in each refresh, whether or not anything changed.
            notifyOrderBookingUpdate(aBookingInfo.getBookingId()); // 发送服务简式状态更新消息通知
        } // for
    }

    private void processDeletedItems(ArrayList<OrderBookingItem> deletedItems) {
        if (Logger.isLoggerEnable()) logger.info("deleted items:" + deletedItems.toString());

        for (OrderBookingItem aItem : deletedItems) {
            // A booking the server no longer reports, that is still Calling and not polled, is
            // marked Timeout. Polled ones keep their state and are left to the poller's callback.
            // Both kinds are removed from the list.
            if (aItem.getState() == OrderBookingState.Calling && !poller.isPollingBooking(aItem.getBookingId())) {
                aItem.setState((OrderBookingState.Timeout));
                notifyOrderBookingTimeout(aItem.getBookingId());
            }
        }
        this.bookingItems.removeAll(deletedItems);
        onOrderBookingItemsChanged();

    }

    private ArrayList<OrderBookingItem> getDeletedItemsFromCurrentBookings(ArrayList<OrderBookingInfo> aBookingInfos) {
        ArrayList<OrderBookingItem> deletedItems = new ArrayList<OrderBookingItem>();
        for (OrderBookingItem aItem : this.bookingItems) {
            boolean exist = false;
            for (OrderBookingInfo aInfo : aBookingInfos) {
                if (aInfo.getBookingId().equalsIgnoreCase(aItem.getBookingId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                deletedItems.add(aItem);
            }
        }

        return deletedItems;
    }

    /**
     * A booking is Calling only if the server returned every requested order and none has left
     * Calling1/Calling2. For example, number 3 with 2 orders returned gives Accept even if both
     * are calling, and number 2 with [Calling1, Accepted] also gives Accept.
     */
    private OrderBookingState getStateOfBookingInfo(OrderBookingInfo aBookingInfo) {

        int finishOrders = 0;
        if (aBookingInfo.getNumber() == aBookingInfo.getOrders().size()) {
            for (OrderDetailInfo aOderDetail : aBookingInfo.getOrders()) {
                if (aOderDetail.getOrder_state_code() != OrderStatusCode.Calling1 && aOderDetail.getOrder_state_code() != OrderStatusCode.Calling2) { // 订单状态不是1和2
                    finishOrders++;
                }
            }
            if (finishOrders == 0) {
                return OrderBookingState.Calling; // 正在等待应答
            }
        }

        return OrderBookingState.Accept;
    }

    /**
     * A Calling booking, or one with no server info yet, counts as 1. Otherwise each order whose
     * state value is not above Destination's counts. This relies on the numeric order of
     * OrderStatusCode values.
     */
    public int getBookOrderCount() {
        int count = 0;
        for (OrderBookingItem item : this.bookingItems) {
            if (item.getState().equals(OrderBookingState.Calling)) {
                count++;
            } else if (item.getBookingInfo() == null) {
                count++;
            } else {
                for (OrderDetailInfo order : item.getBookingInfo().getOrders()) {
                    if (order.getOrder_state_code().getValue() <= OrderStatusCode.Destination.getValue()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    void notifyOrderBookingUpdate(String aBookingId) { // 更新预约司机订单简式状态 例如：该订单被取消
        if (Logger.isLoggerEnable()) logger.debug("notifyOrderBookingUpdate : " + aBookingId);
        // Listeners are copied first so a callback can add or remove listeners without breaking
        // the iteration.
        ArrayList<OrderManagerListener> theListeners = new ArrayList<OrderManagerListener>(this.listeners.keySet());
        for (OrderManagerListener aListener : theListeners) {
            aListener.didUpdateOrderBooking(aBookingId);
        }
    }

    void notifyOrderBookingTimeout(String aBookingId) {
        if (Logger.isLoggerEnable()) logger.debug("notifyOrderBookingTimeout : " + aBookingId);
        ArrayList<OrderManagerListener> theListeners = new ArrayList<OrderManagerListener>(this.listeners.keySet());
        for (OrderManagerListener aListener : theListeners) {
            aListener.didOrderBookingTimeout(aBookingId);
        }
    }

    void notifOrderMemberBookingTimeout(String aBookingId, String orderId) {
        if (Logger.isLoggerEnable()) logger.debug("notifyOrderMemberBookingTimeout : " + aBookingId);
        ArrayList<OrderManagerListener> theListeners = new ArrayList<OrderManagerListener>(this.listeners.keySet());
        for (OrderManagerListener aListener : theListeners) {
            aListener.didOrderMemberBookingTimeout(aBookingId, orderId);
        }
    }

    void notifyOrderBookingAccept(String aBookingId, String orderId) {
        if (Logger.isLoggerEnable()) logger.debug("notifyOrderBookingAccept : " + aBookingId);
        ArrayList<OrderManagerListener> theListeners = new ArrayList<OrderManagerListener>(this.listeners.keySet());
        for (OrderManagerListener aListener : theListeners) {
            aListener.didDriverAcceptOrderBooking(aBookingId, orderId);
        }
    }

    void notifyOrderBookingRefuse(String aBookingId) {
        logger.debug("notifyOrderBookingRefuse : " + aBookingId);
        ArrayList<OrderManagerListener> theListeners = new ArrayList<OrderManagerListener>(this.listeners.keySet());
        for (OrderManagerListener aListener : theListeners) {
            aListener.didDriverRefuseOrderBooking(aBookingId);
        }
    }

    void notifyOrderDidUpdated(String bookingId, OrderDetailInfo order) {
        if (Logger.isLoggerEnable()) logger.debug("notify order update: " + order.toString());
        ArrayList<OrderManagerListener> theListeners = new ArrayList<OrderManagerListener>(this.listeners.keySet());
        for (OrderManagerListener aListener : theListeners) {
            aListener.didUpdateOrder(bookingId, order);
        }
    }

    void notifyOrderStateDidChanged(String bookingId, OrderDetailInfo order) {
        if (Logger.isLoggerEnable()) logger.debug("notifyOrderStateDidChanged : " + order.toString());
        ArrayList<OrderManagerListener> theListeners = new ArrayList<OrderManagerListener>(this.listeners.keySet());
        for (OrderManagerListener aListener : theListeners) {
            aListener.didOrderStateChanged(bookingId, order);
        }
        if (order.getOrder_state_code() == OrderStatusCode.Completed || order.getOrder_state_code() == OrderStatusCode.Completed1) { // 完成订单
            // The event is raised once, after the listeners are notified.
            TalkingDataAppCpa.onCustEvent1();
        }
    }

    public interface OrderManagerListener {

        public void didDriverAcceptOrderBooking(String bookingId, String orderId);

        public void didDriverRefuseOrderBooking(String bookingId);

        public void didOrderBookingTimeout(String bookingId);

        public void didOrderMemberBookingTimeout(String bookingId, String orderId);

        public void didUpdateOrderBooking(String bookingId);

        public void didUpdateOrder(String bookingId, OrderDetailInfo order);

        public void didOrderStateChanged(String bookingId, OrderDetailInfo order);

    }

    private class UserStatusListenerImpl implements UserStatusListener {

        @Override
        public void onUserInfoUpdated(UserInfo info) {
        }

        @Override
        public void onTokenChanged(String token) {
            // A token change tears down all three pollers and detaches their listeners, so no
            // callback runs against the previous user's bookings. The manager also unregisters
            // itself, so later token changes no longer reach it.
            poller.removeAll();
            poller.setListener(null);

            orderDetailUpdater.removeAllOrder();
            orderDetailUpdater.setListener(null);

            currentOrdersUpdater.stopRefresh();
            currentOrdersUpdater.setListener(null);

            UserStatusManager.removeListener(userStatusListener);
        }

        @Override
        public void onLastUnReadMessageChanged(MessageListInfo info) {
        }
    }

    private class BookOrderDriversUpdaterListenerImpl implements BookOrderDriversUpdater.BookOrderDriversUpdaterListener {

        @Override
        public void OrderBookingRefreshed(ArrayList<OrderBookingInfo> bookings) {
            onCurrentOrdersDidUpdated(bookings);
        }

    }

    private class BookOrderOrderDetailUpdaterListenerImpl implements BookOrderOrderDetailUpdater.BookOrderOrderDetailUpdaterListener {

        @Override
        public void OrderDidUpdate(String bookingId, String driverId, OrderDetailInfo aOrder) {
            logger.info("OrderDidUpdate: booking id:" + bookingId + ", driverId:" + driverId + "," + aOrder.toString());
            String key = aOrder.getOrder_id();
            OrderDetailInfo orderDetailCacheInfo = orderDetailCache.get(key);
            // The previous value is read before the put, so the state comparison below is against
            // the last known state.
            orderDetailCache.put(key, aOrder);

            if (orderDetailCacheInfo.getOrder_state_code() != aOrder.getOrder_state_code()) {
                notifyOrderStateDidChanged(bookingId, aOrder);
            }

            // 订单已完成或已取消，停止侦测
            if (aOrder.getOrder_state_code() == OrderStatusCode.Completed || aOrder.getOrder_state_code() == OrderStatusCode.Completed1 || aOrder.getOrder_state_code() == OrderStatusCode
                    .CanceledByUser || aOrder.getOrder_state_code() == OrderStatusCode.CanceledByDriver) {
                // Tracking stops for completed or cancelled orders, but the final update is still
                // forwarded below.
                orderDetailUpdater.removeOrder(bookingId, driverId);
            }
            notifyOrderDidUpdated(bookingId, aOrder);
        }

    }

    private class BookOrderPollerListenerImpl implements BookOrderPoller.BookOrderPollerListener {

        @Override
        public void orderBookingAccept(String bookingId) {
            logger.info("pooler orderBookingAccept:" + bookingId);
            // The booking is removed from the poller first, so no further poller callback arrives
            // for it.
            poller.removeOrderBooking(bookingId);
            OrderBookingItem bookingItem = getBookingItemFrom(bookingId);
            // Bookings with no server info yet, or marked fake (getFake() == 1), keep their state
            // and get no accept notice. The refresh still runs.
            if (bookingItem.getBookingInfo() != null && bookingItem.getBookingInfo().getFake() != 1) {
                bookingItem.setState(OrderBookingState.Accept);
                notifyOrderBookingAccept(bookingId, null);
            }
            currentOrdersUpdater.startRefresh();
        }

        @Override
        public void orderBookingRefused(String bookingId) {
            logger.info("pooler orderBookingRefused:" + bookingId);
            poller.removeOrderBooking(bookingId);
            OrderBookingItem bookingItem = getBookingItemFrom(bookingId);
            bookingItem.setState(OrderBookingState.Refuse);
            notifyOrderBookingRefuse(bookingId);
            currentOrdersUpdater.startRefresh();
            BookOrderFailedHandler handler = new BookOrderFailedHandler();
            handler.process(bookingItem);
        }

        @Override
        public void orderBookingTimeout(String bookingId) {
            logger.info("pooler orderBookingTimeout:" + bookingId);
            poller.removeOrderBooking(bookingId);
            OrderBookingItem bookingItem = getBookingItemFrom(bookingId);
            bookingItem.setState(OrderBookingState.Timeout);
            notifyOrderBookingTimeout(bookingId);
            BookOrderFailedHandler handler = new BookOrderFailedHandler();
            handler.process(bookingItem);
        }

    }

    public static synchronized void addOrderBookingItemsListeners(OrderBookingItemsListener listener) {
        // The contains check keeps the same listener from being added twice.
        if (!orderBookingItemsListeners.contains(listener)) {
            orderBookingItemsListeners.add(listener);
        }
    }

    public static synchronized void removeOrderBookingItemsListeners(OrderBookingItemsListener listener) {
        if (orderBookingItemsListeners.contains(listener)) {
            orderBookingItemsListeners.remove(listener);
        }
    }

    private static synchronized void onOrderBookingItemsChanged() {

        // Iterating over a copy lets a listener unregister itself during its callback.
        ArrayList<OrderBookingItemsListener> allListeners = new ArrayList<OrderBookingItemsListener>();
        allListeners.addAll(orderBookingItemsListeners);

        for (OrderBookingItemsListener listener : allListeners) {
            listener.onOrderBookingItemsChanged();
        }
    }

}
