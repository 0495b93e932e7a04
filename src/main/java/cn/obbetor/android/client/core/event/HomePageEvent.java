/*
 * Event carrying a Boolean flag for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class HomePageEvent extends BaseEvent<Boolean> {
    public HomePageEvent(Boolean data) {
        super(data);
    }
}
