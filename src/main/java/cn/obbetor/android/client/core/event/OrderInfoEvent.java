/*
 * Event carrying an OrderInfo; getOrderId returns null when the event was built with a null
 * OrderInfo, instead of throwing.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.order.OrderInfo;

public class OrderInfoEvent extends BaseEvent<OrderInfo> {
    public OrderInfoEvent(OrderInfo data) {
        super(data);
    }

    public String getOrderId() {
        return data == null ? null : data.getOrderId();
    }
}
