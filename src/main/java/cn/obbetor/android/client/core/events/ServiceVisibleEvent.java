/*
 * Event carrying a Boolean flag; a null value is also possible.
 */
package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ServiceVisibleEvent extends BaseEvent<Boolean> {
    public ServiceVisibleEvent(Boolean data) {
        super(data);
    }
}
