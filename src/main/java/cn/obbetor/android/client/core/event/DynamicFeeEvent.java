/*
 * Event carrying a Boolean flag for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DynamicFeeEvent extends BaseEvent<Boolean> {
    public DynamicFeeEvent(Boolean data) {
        super(data);
    }
}
