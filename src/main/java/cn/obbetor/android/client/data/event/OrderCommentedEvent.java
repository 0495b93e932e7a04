/*
 * A BaseEvent carrying one String payload, handed to BaseEvent unchanged.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderCommentedEvent extends BaseEvent<String> {
    public OrderCommentedEvent(String data) {
        super(data);
    }
}
