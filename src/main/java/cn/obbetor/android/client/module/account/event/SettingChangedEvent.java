/*
 * Event-bus event whose payload is an AccountEventData, a setting key paired with its new value,
 * passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.account.model.AccountEventData;

public class SettingChangedEvent extends BaseEvent<AccountEventData> {
    public SettingChangedEvent(AccountEventData data) {
        super(data);
    }
}
