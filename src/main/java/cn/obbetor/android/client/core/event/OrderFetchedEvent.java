/*
 * Event carrying one OrderInfo2 to its subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.booking.OrderInfo2;

public class OrderFetchedEvent extends BaseEvent<OrderInfo2> {
    public OrderFetchedEvent(OrderInfo2 data) {
        super(data);
    }
}
