/*
 * Signal-only event; the Void payload is always null, only the type matters.
 */
package cn.obbetor.android.client.core.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ILocationChangedEvent extends BaseEvent<Void> {
    public ILocationChangedEvent(Void data) {
        super(data);
    }
}
