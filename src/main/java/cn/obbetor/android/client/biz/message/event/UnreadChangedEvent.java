/*
 * Event carrying an Integer payload through the base event type.
 */
package cn.obbetor.android.client.biz.message.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class UnreadChangedEvent extends BaseEvent<Integer> {
    public UnreadChangedEvent(Integer data) {
        super(data);
    }
}
