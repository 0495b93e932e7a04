/*
 * Event carrying a Boolean foreground flag.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AppForegroundEvent extends BaseEvent<Boolean> {
    public AppForegroundEvent(Boolean data) {
        super(data);
    }

    /**
     * True only for Boolean.TRUE; false and null both give false.
     */
    public boolean isForeground() {
        return Boolean.TRUE.equals(data);
    }
}
