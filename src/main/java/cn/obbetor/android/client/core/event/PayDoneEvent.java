/*
 * Signal-only event; the Void payload can hold nothing but null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PayDoneEvent extends BaseEvent<Void> {
    public PayDoneEvent(Void data) {
        super(data);
    }
}
