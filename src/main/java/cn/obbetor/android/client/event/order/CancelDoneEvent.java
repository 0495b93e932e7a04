/*
 * Subclasses BaseEvent with type Void, so its only possible payload is null.
 */
package cn.obbetor.android.client.event.order;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CancelDoneEvent extends BaseEvent<Void> {
    public CancelDoneEvent(Void data) {
        super(data);
    }
}
