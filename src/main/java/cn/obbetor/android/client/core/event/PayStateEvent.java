/*
 * Signal-only event; Void data means the payload is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PayStateEvent extends BaseEvent<Void> {
    public PayStateEvent(Void data) {
        super(data);
    }
}
