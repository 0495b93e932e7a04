/*
 * Boolean screen event; isScreenOn is true only for Boolean.TRUE, so false and null both read as
 * off.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ScreenStateEvent extends BaseEvent<Boolean> {
    public ScreenStateEvent(Boolean data) {
        super(data);
    }

    public boolean isScreenOn() {
        return Boolean.TRUE.equals(data);
    }
}
