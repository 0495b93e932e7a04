/*
 * Event-bus signal with a Void payload, so its only possible argument is null.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationPermissionEvent extends BaseEvent<Void> {
    public LocationPermissionEvent(Void data) {
        super(data);
    }
}
