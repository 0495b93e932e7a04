/*
 * An event carrying a park order's OrderInfo.OrderData, the nested data type of the park order
 * response.
 */
package cn.obbetor.android.client.order.events.park;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;

public class OrderStatusEvent extends BaseEvent<OrderInfo.OrderData> {
    public OrderStatusEvent(OrderInfo.OrderData data) {
        super(data);
    }
}
