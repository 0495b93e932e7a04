/*
 * Signal-only event; the Void payload can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PushReceivedEvent extends BaseEvent<Void> {
    public PushReceivedEvent(Void data) {
        super(data);
    }
}
