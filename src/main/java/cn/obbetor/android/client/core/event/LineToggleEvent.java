/*
 * Event carrying a Boolean flag for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LineToggleEvent extends BaseEvent<Boolean> {
    public LineToggleEvent(Boolean data) {
        super(data);
    }
}
