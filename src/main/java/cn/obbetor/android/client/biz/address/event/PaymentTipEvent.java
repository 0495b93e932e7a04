/*
 * Event-bus message carrying a ViewPosition payload, passed unchanged to BaseEvent's constructor.
 */
package cn.obbetor.android.client.biz.address.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.entity.ViewPosition;

public class PaymentTipEvent extends BaseEvent<ViewPosition> {
    public PaymentTipEvent(ViewPosition data) {
        super(data);
    }
}
