/*
 * Event carrying a String payload for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderExtraEvent extends BaseEvent<String> {
    public OrderExtraEvent(String data) {
        super(data);
    }
}
