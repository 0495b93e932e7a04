package cn.obbetor.android.client.module.order;

import cn.obbetor.android.client.order.response.OrderState;

/** Order-state questions that several order views ask. */
public class OrderUtils {

    /** The service has ended: finished, settled, or at the destination. */
    public static boolean isCompleted(OrderState state) {
        return state == OrderState.Completed || state == OrderState.Completed1 || state == OrderState.Settled;
    }

    public static boolean isDestinationReached(Order order) {
        return order != null && (order.getStatus() == OrderState.Destination || isCompleted(order.getStatus()));
    }

    /** A driver has been assigned to the order, so the driver (and the call button) can be shown. */
    public static boolean shouldShowDriver(Order order) {
        return order != null && order.getDriverInfo() != null;
    }
}
