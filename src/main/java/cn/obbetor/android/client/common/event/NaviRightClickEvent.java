/*
 * Event carrying a Boolean payload through the base event type.
 */
package cn.obbetor.android.client.common.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class NaviRightClickEvent extends BaseEvent<Boolean> {
    public NaviRightClickEvent(Boolean data) {
        super(data);
    }
}
