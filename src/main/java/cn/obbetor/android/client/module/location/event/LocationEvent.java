/*
 * Event-bus message that carries one Integer and passes it to BaseEvent.
 */
package cn.obbetor.android.client.module.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationEvent extends BaseEvent<Integer> {
    public LocationEvent(Integer data) {
        super(data);
    }
}
