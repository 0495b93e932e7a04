/*
 * The order map, the listener list and the unpaid fields are guarded by the instance lock.
 * Listener callbacks run outside the lock on a snapshot of the listeners, so adding or removing a
 * listener during a callback does not change the current round. Orders live in a LinkedHashMap, so
 * getOrders returns a fresh copy in insertion order. The methods here fire only onOrderCreated,
 * onOrderRemoved and onOrderCanceled. The unpaid items and the pay-order map are stored state with
 * no events.
 */
package cn.obbetor.android.client.module.order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.entity.order.pay.OrderPay;
import cn.obbetor.android.client.order.response.CancelFeeDetail;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.module.shouqi.data.bean.order.SQOrderInfo;

/**
 * The orders the user placed in this run, keyed by order or booking id, with the user's unpaid
 * items. Screens listen to it while they show an order.
 */
public class OrderManager {

    /** Order events; a listener overrides those it shows. */
    public interface OrderListener {
        /**
         * Every method has an empty default, so an implementation overrides only the events it
         * wants. Similar names are separate methods; for example, removeOrders calls
         * onOrderCanceled and never onOrderCancelled.
         */
        default void onOrderCreated(String orderId) { }
        default void onOrderRemoved(String orderId) { }
        default void onOrderDeleted(String orderId) { }
        default void onOrderCanceled(String orderId) { }
        default void onOrderCancelled(String orderId) { }
        default void onOrderCancelFailed(String orderId, String message) { }
        default void onOrderCreateFailed(String orderId, String message) { }
        default void onDriverAccepted(String orderId) { }
        default void onOrderAccepted(String orderId, Order order) { }
        default void onOrderStarted(String orderId) { }
        default void onDriverArrived(String orderId) { }
        default void onOrderDriverArrived(String orderId) { }
        default void onOrderFinished(String orderId) { }
        default void onOrderCompleted(String orderId) { }
        default void onOrderEnded(String orderId) { }
        default void onOrderPaid(String orderId) { }
        default void onOrderMessage(String orderId, String message) { }
        default void onOrderStatusChanged(String status, String orderId) { }
        default void onOrderStatusChanged(String orderId, Order order) { }
        default void onOrderInfoChanged(String orderId, String info) { }
        default void onOrderInfoChanged(String orderId, Order order) { }
        default void onOrderPayStateChanged(String orderId, String info) { }
        default void onOrderAdded(String orderId, Order order) { }
        default void onOrderUpdated(String orderId, Order order) { }
        default void onOrderDetailLoaded(String orderId, Order order) { }
        default void onOrderDetailUpdated(String orderId, Order order) { }
        default void onOrderTraceUpdated(String orderId, OrderTraceInfo trace) { }
    }

    /**
     * Order ids and booking ids share this one map as keys.
     */
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<OrderListener> listeners = new ArrayList<OrderListener>();
    /**
     * The last values given to setUnpaid; each one may be null.
     */
    private OrderPay unpaidOrder;
    private CancelFeeDetail unpaidCancelFee;
    private SQOrderInfo unpaidSQOrder;
    /**
     * Id to fee text, replaced as a whole by setPayOrders.
     */
    private final HashMap<String, String> payOrders = new HashMap<String, String>();
    private int payFee;

    public synchronized void addOrderListener(OrderListener listener) {
        // Null and duplicates are ignored, so a listener added twice is notified once and one
        // remove call takes it out.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeOrderListener(OrderListener listener) {
        listeners.remove(listener);
    }

    /**
     * The snapshot is taken under the lock, so callbacks run unlocked, and a listener removed in
     * the middle of a loop still gets the current event.
     */
    private synchronized List<OrderListener> copyListeners() {
        return new ArrayList<OrderListener>(listeners);
    }

    /** Keeps a just submitted order. */
    public void addOrder(String orderId, OrderInfo info) {
        synchronized (this) {
            // Replaces any order already kept under the same id without a removal event; listeners
            // hear only onOrderCreated.
            orders.put(orderId, new Order(orderId, info));
        }
        for (OrderListener l : copyListeners()) {
            l.onOrderCreated(orderId);
        }
    }

    public synchronized Order getOrder(String orderId) {
        // A null id returns null instead of looking up a null key.
        return orderId == null ? null : orders.get(orderId);
    }

    public synchronized List<Order> getOrders() {
        return new ArrayList<Order>(orders.values());
    }

    /** Drops a whole booking, as after it was cancelled. */
    public void removeBooking(String bookingId) {
        Order removed;
        synchronized (this) {
            // Only the entry keyed by bookingId is dropped; orders kept under their own order ids
            // stay.
            removed = orders.remove(bookingId);
        }
        // No event fires when nothing was stored under the id.
        if (removed != null) {
            for (OrderListener l : copyListeners()) {
                l.onOrderRemoved(bookingId);
            }
        }
    }

    /** Drops the cancelled orders of a booking; role tells who cancelled (kept for the listeners' log). */
    public void removeOrders(String bookingId, List<String> orderIds, int role) {
        // Ids are collected under the lock and events fire after it is released. Example: orderIds
        // [a, b] with only a stored, and bookingId k stored, fires onOrderCanceled for a and then
        // for k.
        List<String> ids = new ArrayList<String>();
        synchronized (this) {
            if (orderIds != null) {
                for (String id : orderIds) {
                    if (orders.remove(id) != null) {
                        ids.add(id);
                    }
                }
            }
            if (orders.remove(bookingId) != null) {
                ids.add(bookingId);
            }
        }
        for (String id : ids) {
            for (OrderListener l : copyListeners()) {
                l.onOrderCanceled(id);
            }
        }
    }

    /**
     * Each call overwrites all three, so passing null for one clears that item.
     */
    public synchronized void setUnpaid(OrderPay order, CancelFeeDetail cancelFee, SQOrderInfo sqOrder) {
        unpaidOrder = order;
        unpaidCancelFee = cancelFee;
        unpaidSQOrder = sqOrder;
    }

    /** The unpaid order of the given booking type, or of any when null. */
    public synchronized OrderPay getUnpaidOrder(String bookingType) {
        return unpaidOrder;
    }

    public synchronized CancelFeeDetail getUnpaidCancelFee() {
        return unpaidCancelFee;
    }

    public synchronized SQOrderInfo getUnpaidSQOrder() {
        return unpaidSQOrder;
    }

    /** Orders waiting to be paid together, id to fee, with their sum. */
    public synchronized void setPayOrders(Map<String, String> orders, int fee) {
        // The caller's entries are copied in, and null empties the set. fee is stored as given,
        // not summed from the map.
        payOrders.clear();
        if (orders != null) {
            payOrders.putAll(orders);
        }
        payFee = fee;
    }

    /**
     * Depends only on the map, so a non-zero fee with an empty map still reports false.
     */
    public synchronized boolean hasPendingPay() {
        return !payOrders.isEmpty();
    }

    public synchronized int getPayFee() {
        return payFee;
    }

    public synchronized HashMap<String, String> getPayOrders() {
        // Returns a copy, so changes by callers do not reach the stored map.
        return new HashMap<String, String>(payOrders);
    }

    public static boolean isOrderValid(Order order) {
        // Valid means the order has an id and a status code that fromCode maps to something other
        // than Unknown.
        return order != null && order.orderId != null && order.getStatus() != OrderState.Unknown;
    }

    public static boolean needsPayment(Order order) {
        // Any non-zero needPay counts, for example 1 or -1.
        return order != null && order.needPay != 0;
    }

    /** Cancelled, unanswered, completed or settled. */
    public static boolean isOrderEnded(Order order) {
        if (order == null) {
            return false;
        }
        // Relies on the ended states having consecutive codes from NoDriverResponse to Settled,
        // inclusive. Any state whose code falls in that range counts as ended.
        int code = order.getStatus().getCode();
        return code >= OrderState.NoDriverResponse.getCode() && code <= OrderState.Settled.getCode();
    }

    public static boolean isCompleted(Order order) {
        // A null order gives a null state, which matches none of the three, so the result is
        // false.
        OrderState state = order == null ? null : order.getStatus();
        return state == OrderState.Completed || state == OrderState.Completed1 || state == OrderState.Settled;
    }
}
