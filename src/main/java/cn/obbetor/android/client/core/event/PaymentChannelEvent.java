/*
 * Event carrying a String payload; it may be null or empty.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentChannelEvent extends BaseEvent<String> {
    public PaymentChannelEvent(String data) {
        super(data);
    }
}
