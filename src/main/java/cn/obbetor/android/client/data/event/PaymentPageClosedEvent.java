/*
 * A BaseEvent carrying one Boolean payload, handed to BaseEvent as is.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentPageClosedEvent extends BaseEvent<Boolean> {
    public PaymentPageClosedEvent(Boolean data) {
        super(data);
    }
}
