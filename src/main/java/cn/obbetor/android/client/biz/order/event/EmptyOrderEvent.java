/*
 * Event with a Void payload, so its only possible data is null.
 */
package cn.obbetor.android.client.biz.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class EmptyOrderEvent extends BaseEvent<Void> {
    public EmptyOrderEvent(Void data) {
        super(data);
    }
}
