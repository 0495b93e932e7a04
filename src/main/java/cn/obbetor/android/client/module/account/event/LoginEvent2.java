/*
 * Event-bus event with a Void payload, so its only value is null.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LoginEvent2 extends BaseEvent<Void> {
    public LoginEvent2(Void data) {
        super(data);
    }
}
