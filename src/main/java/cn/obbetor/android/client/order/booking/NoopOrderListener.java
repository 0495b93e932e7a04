/*
 * Implements seven order-event callbacks with empty bodies, so a subclass can override any subset
 * and drop every other event.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;

/** An OrderEventListener that ignores every event; override the ones of interest. */
public class NoopOrderListener implements OrderEventListener {
    /**
     * An overriding subclass needs no super call, since none of these bodies does anything.
     */
    @Override
    public void onOrderSelected(OrderListItem item) {
    }

    @Override
    public void onOrderCancelled(String bookingId, String orderId) {
    }

    @Override
    public void onOrderLoaded(String bookingId, String orderId, ChangeInfoResponse orderInfo2) {
    }

    @Override
    public void onOrderStatusChanged(String bookingId, String orderId, OrderDetailResponse orderInfo2, boolean normal) {
    }

    @Override
    public void onOrderTraceUpdated(String bookingId, String orderId, String requestId, EDJOrderTraceInfo trace) {
    }

    @Override
    public void onOrderError(String orderNumber, String orderId) {
    }

    @Override
    public void onOrderFinished(String orderNumber, String orderId) {
    }
}
