/*
 * Payload-less event-bus event; its only constructor passes null to BaseEvent.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LogoutEvent extends BaseEvent<Void> {
    public LogoutEvent() {
        super(null);
    }
}
