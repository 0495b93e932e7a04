/*
 * Event whose payload is a SafeEnterData; same payload type as SafeCenterEvent, but a separate
 * class for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;

public class SafeEnterEvent extends BaseEvent<SafeEnterData> {
    public SafeEnterEvent(SafeEnterData data) {
        super(data);
    }
}
