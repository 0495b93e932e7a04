/*
 * Event with an untyped Object payload that subscribers must cast.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PayEvent extends BaseEvent<Object> {
    public PayEvent(Object data) {
        super(data);
    }
}
