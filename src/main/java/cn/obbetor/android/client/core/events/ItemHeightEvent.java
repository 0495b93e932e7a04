/*
 * Event carrying an Integer payload, which may be null.
 */
package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ItemHeightEvent extends BaseEvent<Integer> {
    public ItemHeightEvent(Integer data) {
        super(data);
    }
}
