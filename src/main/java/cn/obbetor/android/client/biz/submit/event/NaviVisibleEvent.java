/*
 * Event carrying a Boolean payload through the base event type.
 */
package cn.obbetor.android.client.biz.submit.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class NaviVisibleEvent extends BaseEvent<Boolean> {
    public NaviVisibleEvent(Boolean data) {
        super(data);
    }
}
