/*
 * A BaseEvent carrying one Integer payload, handed to BaseEvent.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class TabScrollEvent extends BaseEvent<Integer> {
    public TabScrollEvent(Integer data) {
        super(data);
    }
}
