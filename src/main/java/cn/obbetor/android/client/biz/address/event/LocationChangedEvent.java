/*
 * Event-bus message carrying an Integer payload, handed straight to BaseEvent.
 */
package cn.obbetor.android.client.biz.address.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationChangedEvent extends BaseEvent<Integer> {
    public LocationChangedEvent(Integer data) {
        super(data);
    }
}
