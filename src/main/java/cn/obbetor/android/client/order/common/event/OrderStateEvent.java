/*
 * An event with a Void payload, so only its type matters.
 */
package cn.obbetor.android.client.order.common.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderStateEvent extends BaseEvent<Void> {
    public OrderStateEvent(Void data) {
        super(data);
    }
}
