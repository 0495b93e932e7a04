/*
 * Event carrying an Integer payload, which may be null when unboxed.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PeopleCountEvent extends BaseEvent<Integer> {
    public PeopleCountEvent(Integer data) {
        super(data);
    }
}
