/*
 * Event carrying a Boolean flag, which may be null as well as true or false.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderPageEvent extends BaseEvent<Boolean> {
    public OrderPageEvent(Boolean data) {
        super(data);
    }
}
