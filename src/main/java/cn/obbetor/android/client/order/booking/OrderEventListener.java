/*
 * Callbacks an order screen receives about the orders it tracks: selection, cancellation, first
 * load of change info, status changes with a normal flag, trace updates, errors and completion.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;

public interface OrderEventListener {
    void onOrderSelected(OrderListItem item);
    void onOrderCancelled(String bookingId,String orderId);
    void onOrderLoaded(String bookingId, String orderId, ChangeInfoResponse orderInfo2);
    void onOrderStatusChanged(String bookingId, String orderId, OrderDetailResponse orderInfo2,boolean normal);
    void onOrderTraceUpdated(String bookingId, String orderId, String requestId, EDJOrderTraceInfo trace);
    /**
     * The last two callbacks identify the order by orderNumber and orderId rather than by
     * bookingId.
     */
    void onOrderError(String orderNumber, String orderId);
    void onOrderFinished(String orderNumber, String orderId);
}
