/*
 * Event carrying one OrderListItem, passed unchanged to BaseEvent; it may be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.response.OrderListItem;

public class CancelHintEvent extends BaseEvent<OrderListItem> {
    public CancelHintEvent(OrderListItem data) {
        super(data);
    }
}
