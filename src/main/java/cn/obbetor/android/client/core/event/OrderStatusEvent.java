/*
 * Event whose payload is an OrderStatusInfo from the analytics package; the constructor only
 * forwards it to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.analytics.OrderStatusInfo;

public class OrderStatusEvent extends BaseEvent<OrderStatusInfo> {
    public OrderStatusEvent(OrderStatusInfo data) {
        super(data);
    }
}
