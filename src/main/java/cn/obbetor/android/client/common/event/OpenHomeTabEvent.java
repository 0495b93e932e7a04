/*
 * Event with a Void payload, so its only possible data is null.
 */
package cn.obbetor.android.client.common.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OpenHomeTabEvent extends BaseEvent<Void> {
    public OpenHomeTabEvent(Void data) {
        super(data);
    }
}
