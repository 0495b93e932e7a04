/*
 * Event carrying a Boolean payload; null is possible besides true and false.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderSubmittedEvent extends BaseEvent<Boolean> {
    public OrderSubmittedEvent(Boolean data) {
        super(data);
    }
}
