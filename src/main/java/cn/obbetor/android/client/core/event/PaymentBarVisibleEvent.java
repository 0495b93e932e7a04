/*
 * Event carrying a Boolean flag; subscribers should allow for a null value.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentBarVisibleEvent extends BaseEvent<Boolean> {
    public PaymentBarVisibleEvent(Boolean data) {
        super(data);
    }
}
