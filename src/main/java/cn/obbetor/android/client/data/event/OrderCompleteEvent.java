/*
 * A BaseEvent carrying one String payload, passed straight to BaseEvent.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderCompleteEvent extends BaseEvent<String> {
    public OrderCompleteEvent(String data) {
        super(data);
    }
}
