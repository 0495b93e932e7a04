/*
 * Subclasses BaseEvent with a boxed Boolean payload, which may be null.
 */
package cn.obbetor.android.client.logic.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class RemoteOrderEvent extends BaseEvent<Boolean> {
    public RemoteOrderEvent(Boolean data) {
        super(data);
    }
}
