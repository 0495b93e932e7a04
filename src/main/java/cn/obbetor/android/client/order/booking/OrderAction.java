/*
 * Abstract base for an action on one order in a list of recent orders. It stores the context,
 * order id, order item, position in the list, the list itself and an optional confirm callback,
 * and subclasses do their work in execute.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;

import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.module.order.ui.current.RecentOrder;
import cn.obbetor.android.client.util.ListenerUtil.DeferredRunnable;

import java.util.List;

public abstract class OrderAction {
    public Context context;
    public String orderId;
    public OrderListItem listener;
    /**
     * Not set by the constructor; subclasses fill it before use.
     */
    public String title;
    public int orderIndex;
    public List<RecentOrder> orders;
    public DeferredRunnable confirmCallback;

    public OrderAction(Context context, String orderId, OrderListItem listener,
                int orderIndex, List<RecentOrder> orders, DeferredRunnable confirmCallback) {
        this.context = context;
        this.orderId = orderId;
        this.listener = listener;
        this.orderIndex = orderIndex;
        this.orders = orders;
        this.confirmCallback = confirmCallback;
    }

    public abstract void execute();
}
