/*
 * Signal-only event; its Void payload can only be null.
 */
package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class VisibilityEvent extends BaseEvent<Void> {
    public VisibilityEvent(Void data) {
        super(data);
    }
}
