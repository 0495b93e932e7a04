/*
 * Event-bus signal with a Void payload; only null fits.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentTipsEvent extends BaseEvent<Void> {
    public PaymentTipsEvent(Void data) {
        super(data);
    }
}
