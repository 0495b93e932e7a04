/*
 * Event-bus event with a Void payload, so the only value it can carry is null.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class FemaleVerifyEvent extends BaseEvent<Void> {
    public FemaleVerifyEvent(Void data) {
        super(data);
    }
}
