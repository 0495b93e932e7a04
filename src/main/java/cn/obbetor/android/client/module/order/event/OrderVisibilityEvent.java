/*
 * Event whose only payload is a Boolean, handed straight to the BaseEvent constructor.
 */
package cn.obbetor.android.client.module.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderVisibilityEvent extends BaseEvent<Boolean> {
    public OrderVisibilityEvent(Boolean data) {
        super(data);
    }
}
