/*
 * Event carrying one OrderInfo to its subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.order.OrderInfo;

public class OrderEvent extends BaseEvent<OrderInfo> {
    public OrderEvent(OrderInfo data) {
        super(data);
    }
}
