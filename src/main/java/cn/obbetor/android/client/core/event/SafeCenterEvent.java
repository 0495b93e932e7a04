/*
 * Event whose payload is a SafeEnterData; it shares that payload type with SafeEnterEvent, but
 * subscribers tell them apart by class.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;

public class SafeCenterEvent extends BaseEvent<SafeEnterData> {
    public SafeCenterEvent(SafeEnterData data) {
        super(data);
    }
}
