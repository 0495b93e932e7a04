/*
 * Event carrying a String payload for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderCreatedEvent extends BaseEvent<String> {
    public OrderCreatedEvent(String data) {
        super(data);
    }
}
