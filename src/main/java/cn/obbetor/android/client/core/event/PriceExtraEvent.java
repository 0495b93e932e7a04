/*
 * Event carrying a String payload, possibly null or empty.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PriceExtraEvent extends BaseEvent<String> {
    public PriceExtraEvent(String data) {
        super(data);
    }
}
