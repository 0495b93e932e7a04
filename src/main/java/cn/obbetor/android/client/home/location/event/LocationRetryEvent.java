/*
 * Subclasses BaseEvent with a boxed Integer payload, which may be null.
 */
package cn.obbetor.android.client.home.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationRetryEvent extends BaseEvent<Integer> {
    public LocationRetryEvent(Integer data) {
        super(data);
    }
}
