/*
 * Subclasses BaseEvent with type Void, so its only possible payload is null.
 */
package cn.obbetor.android.client.event.order;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CancelPageCloseEvent extends BaseEvent<Void> {
    public CancelPageCloseEvent(Void data) {
        super(data);
    }
}
