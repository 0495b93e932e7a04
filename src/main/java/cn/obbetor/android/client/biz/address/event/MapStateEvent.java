/*
 * Event-bus message whose Integer payload goes straight to BaseEvent.
 */
package cn.obbetor.android.client.biz.address.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class MapStateEvent extends BaseEvent<Integer> {
    public MapStateEvent(Integer data) {
        super(data);
    }
}
