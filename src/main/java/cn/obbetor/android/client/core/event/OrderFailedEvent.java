/*
 * Event carrying one OrderFailedInfo, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.data.order.model.OrderFailedInfo;

public class OrderFailedEvent extends BaseEvent<OrderFailedInfo> {
    public OrderFailedEvent(OrderFailedInfo data) {
        super(data);
    }
}
