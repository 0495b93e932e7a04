/*
 * Event with an untyped Object payload; subscribers must cast it themselves.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderRefreshEvent extends BaseEvent<Object> {
    public OrderRefreshEvent(Object data) {
        super(data);
    }
}
