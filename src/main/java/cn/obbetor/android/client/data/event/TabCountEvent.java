/*
 * A BaseEvent carrying one Integer payload, passed to BaseEvent.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class TabCountEvent extends BaseEvent<Integer> {
    public TabCountEvent(Integer data) {
        super(data);
    }
}
