/*
 * Event carrying a Boolean flag for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CloseMenuEvent extends BaseEvent<Boolean> {
    public CloseMenuEvent(Boolean data) {
        super(data);
    }
}
