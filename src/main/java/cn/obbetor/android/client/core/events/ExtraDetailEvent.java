/*
 * Event carrying a Boolean flag, which may also be null.
 */
package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ExtraDetailEvent extends BaseEvent<Boolean> {
    public ExtraDetailEvent(Boolean data) {
        super(data);
    }
}
