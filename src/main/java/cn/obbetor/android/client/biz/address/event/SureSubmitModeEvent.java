/*
 * Event-bus message whose Boolean payload goes straight to BaseEvent's constructor.
 */
package cn.obbetor.android.client.biz.address.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SureSubmitModeEvent extends BaseEvent<Boolean> {
    public SureSubmitModeEvent(Boolean data) {
        super(data);
    }
}
