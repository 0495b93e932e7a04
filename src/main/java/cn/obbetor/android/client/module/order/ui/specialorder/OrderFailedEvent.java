/*
 * Event-bus message whose data is one OrderListItem, handed straight to BaseEvent by the
 * constructor.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.response.OrderListItem;

public class OrderFailedEvent extends BaseEvent<OrderListItem> {
    public OrderFailedEvent(OrderListItem data) {
        super(data);
    }
}
