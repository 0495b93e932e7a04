/*
 * Event carrying a Boolean flag, which may also be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ShowLoadingEvent extends BaseEvent<Boolean> {
    public ShowLoadingEvent(Boolean data) {
        super(data);
    }
}
