/*
 * A BaseEvent whose Void payload means it carries no data.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ConfigUpdateEvent extends BaseEvent<Void> {
    public ConfigUpdateEvent(Void data) {
        super(data);
    }
}
