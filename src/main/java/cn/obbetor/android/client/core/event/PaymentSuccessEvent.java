/*
 * Event carrying a Boolean flag; the value may also be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentSuccessEvent extends BaseEvent<Boolean> {
    public PaymentSuccessEvent(Boolean data) {
        super(data);
    }
}
