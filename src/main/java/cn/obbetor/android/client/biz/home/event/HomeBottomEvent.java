/*
 * Event-bus message with a Boolean payload, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class HomeBottomEvent extends BaseEvent<Boolean> {
    public HomeBottomEvent(Boolean data) {
        super(data);
    }
}
