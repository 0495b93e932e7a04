/*
 * A payload-free BaseEvent: the data is Void, so only its class signals subscribers.
 */
package cn.obbetor.android.client.controller.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AccountUpdateEvent extends BaseEvent<Void> {
    public AccountUpdateEvent(Void data) {
        super(data);
    }
}
