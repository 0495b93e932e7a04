/*
 * Event-bus event carrying a single Boolean payload, handed straight to BaseEvent.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanEvent extends BaseEvent<Boolean> {
    public BooleanEvent(Boolean param) {
        super(param);
    }
}
