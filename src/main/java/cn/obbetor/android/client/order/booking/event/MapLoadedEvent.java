/*
 * An event with a Void payload, so only its type is signalled.
 */
package cn.obbetor.android.client.order.booking.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class MapLoadedEvent extends BaseEvent<Void> {
    public MapLoadedEvent(Void data) {
        super(data);
    }
}
