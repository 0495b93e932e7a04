/*
 * Event-bus event with a Void payload, so the only value it can carry is null.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class TokenChangedEvent extends BaseEvent<Void> {
    public TokenChangedEvent(Void data) {
        super(data);
    }
}
