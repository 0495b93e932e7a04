/*
 * Event-bus event carrying an untyped Object payload, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BalanceChangedEvent extends BaseEvent<Object> {
    public BalanceChangedEvent(Object data) {
        super(data);
    }
}
