/*
 * Event-bus message with a Boolean payload, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.biz.address.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SubmitPanelEvent extends BaseEvent<Boolean> {
    public SubmitPanelEvent(Boolean data) {
        super(data);
    }
}
