/*
 * Event carrying a Boolean flag that is read through isActive.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class HomeDialogEvent extends BaseEvent<Boolean> {
    public HomeDialogEvent(Boolean data) {
        super(data);
    }

    /**
     * True only for Boolean.TRUE; null gives false.
     */
    public boolean isActive() {
        return Boolean.TRUE.equals(data);
    }
}
