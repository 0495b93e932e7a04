/*
 * Event carrying a Boolean flag; null is allowed as well as true/false.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentVisibleEvent extends BaseEvent<Boolean> {
    public PaymentVisibleEvent(Boolean data) {
        super(data);
    }
}
