/*
 * Subclasses BaseEvent with type Void, so its only possible payload is null.
 */
package cn.obbetor.android.client.logic.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class NewStateEvent extends BaseEvent<Void> {
    public NewStateEvent(Void data) {
        super(data);
    }
}
