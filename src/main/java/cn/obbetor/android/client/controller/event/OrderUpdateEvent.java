/*
 * A payload-free BaseEvent: the data is Void, so only the class signals subscribers.
 */
package cn.obbetor.android.client.controller.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderUpdateEvent extends BaseEvent<Void> {
    public OrderUpdateEvent(Void data) {
        super(data);
    }
}
