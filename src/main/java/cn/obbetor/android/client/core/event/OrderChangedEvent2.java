/*
 * Signal-only event; its Void payload is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderChangedEvent2 extends BaseEvent<Void> {
    public OrderChangedEvent2(Void data) {
        super(data);
    }
}
