/*
 * Event-bus message carrying a PayTipsPosition payload, passed unchanged to BaseEvent's
 * constructor.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.daijia.PayTipsPosition;

public class PayTipsEvent extends BaseEvent<PayTipsPosition> {
    public PayTipsEvent(PayTipsPosition data) {
        super(data);
    }
}
