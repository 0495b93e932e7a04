/*
 * Event-bus message whose only data is a Boolean, passed to BaseEvent unchanged.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ConfirmSubmitEvent extends BaseEvent<Boolean> {
    public ConfirmSubmitEvent(Boolean data) {
        super(data);
    }
}
