/*
 * Signal-only event: its Void data can only ever be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderFinishEvent extends BaseEvent<Void> {
    public OrderFinishEvent(Void data) {
        super(data);
    }
}
