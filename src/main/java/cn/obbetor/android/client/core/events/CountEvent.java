/*
 * Event carrying an Integer payload, which may be null.
 */
package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CountEvent extends BaseEvent<Integer> {
    public CountEvent(Integer data) {
        super(data);
    }
}
