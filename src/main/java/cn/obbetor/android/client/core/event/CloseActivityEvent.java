/*
 * Signal-only event; the Void payload is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CloseActivityEvent extends BaseEvent<Void> {
    public CloseActivityEvent(Void data) {
        super(data);
    }
}
