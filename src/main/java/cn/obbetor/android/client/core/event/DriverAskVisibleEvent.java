/*
 * Event carrying a Boolean flag, which may be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DriverAskVisibleEvent extends BaseEvent<Boolean> {
    public DriverAskVisibleEvent(Boolean data) {
        super(data);
    }
}
