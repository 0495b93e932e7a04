/*
 * An event with a Void payload, so only its type is signalled.
 */
package cn.obbetor.android.client.order.events.park;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DriverAcceptedEvent extends BaseEvent<Void> {
    public DriverAcceptedEvent(Void data) {
        super(data);
    }
}
