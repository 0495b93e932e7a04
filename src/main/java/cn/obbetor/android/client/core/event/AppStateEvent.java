/*
 * Event carrying a Boolean app state that can be read three ways.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AppStateEvent extends BaseEvent<Boolean> {
    public AppStateEvent(Boolean data) {
        super(data);
    }

    public boolean isForeground() {
        return Boolean.TRUE.equals(data);
    }

    /**
     * Gives the same result as isForeground.
     */
    public boolean isEnterForeground() {
        return isForeground();
    }

    /**
     * Null data makes both isForeground and isBackground false.
     */
    public boolean isBackground() {
        return Boolean.FALSE.equals(data);
    }
}
