/*
 * Event with a Void payload; the constructor can only receive null.
 */
package cn.obbetor.android.client.biz.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderCacheChangedEvent extends BaseEvent<Void> {
    public OrderCacheChangedEvent(Void data) {
        super(data);
    }
}
