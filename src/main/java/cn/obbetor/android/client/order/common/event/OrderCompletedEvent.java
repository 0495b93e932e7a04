/*
 * An event carrying nothing but its type; the Void data is null.
 */
package cn.obbetor.android.client.order.common.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderCompletedEvent extends BaseEvent<Void> {
    public OrderCompletedEvent(Void data) {
        super(data);
    }
}
