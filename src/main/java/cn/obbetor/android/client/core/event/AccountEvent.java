/*
 * Signal-only event; its Void payload can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AccountEvent extends BaseEvent<Void> {
    public AccountEvent(Void data) {
        super(data);
    }
}
