/*
 * Event-bus message whose Boolean payload goes straight to BaseEvent's constructor.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class StatusBarVisibilityEvent extends BaseEvent<Boolean> {
    public StatusBarVisibilityEvent(Boolean data) {
        super(data);
    }
}
