/*
 * Event-bus event carrying a UserInfo as its payload, which the constructor passes straight to
 * BaseEvent.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.account.model.UserInfo;

public class AccountChangedEvent extends BaseEvent<UserInfo> {
    public AccountChangedEvent(UserInfo data) {
        super(data);
    }
}
