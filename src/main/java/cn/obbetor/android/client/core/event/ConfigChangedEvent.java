/*
 * Event carrying a Boolean flag; null is also accepted.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ConfigChangedEvent extends BaseEvent<Boolean> {
    public ConfigChangedEvent(Boolean data) {
        super(data);
    }
}
