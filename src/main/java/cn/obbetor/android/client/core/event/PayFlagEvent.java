/*
 * Signal-only event; its Void data is always null by type.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PayFlagEvent extends BaseEvent<Void> {
    public PayFlagEvent(Void data) {
        super(data);
    }
}
