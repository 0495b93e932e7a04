/*
 * Boolean screen event; isScreenOn treats a null payload like false, so it never throws on
 * unboxing.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ScreenStatusEvent extends BaseEvent<Boolean> {
    public ScreenStatusEvent(Boolean data) {
        super(data);
    }

    public boolean isScreenOn() {
        return Boolean.TRUE.equals(data);
    }
}
