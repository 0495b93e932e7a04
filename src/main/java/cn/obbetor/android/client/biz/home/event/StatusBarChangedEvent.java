/*
 * Event-bus message with a Boolean payload, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class StatusBarChangedEvent extends BaseEvent<Boolean> {
    public StatusBarChangedEvent(Boolean data) {
        super(data);
    }
}
