/*
 * Event carrying a String payload for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderDataEvent extends BaseEvent<String> {
    public OrderDataEvent(String data) {
        super(data);
    }
}
