/*
 * Event carrying a Boolean flag for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class MenuToggleEvent extends BaseEvent<Boolean> {
    public MenuToggleEvent(Boolean data) {
        super(data);
    }
}
