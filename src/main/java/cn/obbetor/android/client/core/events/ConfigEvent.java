/*
 * Signal-only event; its Void data is always null.
 */
package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ConfigEvent extends BaseEvent<Void> {
    public ConfigEvent(Void data) {
        super(data);
    }
}
