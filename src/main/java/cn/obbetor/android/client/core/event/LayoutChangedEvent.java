/*
 * Signal-only event; its Void payload is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LayoutChangedEvent extends BaseEvent<Void> {
    public LayoutChangedEvent(Void data) {
        super(data);
    }
}
