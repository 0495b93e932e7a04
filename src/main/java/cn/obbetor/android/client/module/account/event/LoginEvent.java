/*
 * Event-bus event with an optional String payload; the no-argument constructor passes null to
 * BaseEvent.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LoginEvent extends BaseEvent<String> {
    public LoginEvent() {
        super(null);
    }

    public LoginEvent(String data) {
        super(data);
    }
}
