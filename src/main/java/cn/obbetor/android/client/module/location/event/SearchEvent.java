/*
 * Event with an Integer payload, passed unchanged to BaseEvent's constructor.
 */
package cn.obbetor.android.client.module.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SearchEvent extends BaseEvent<Integer> {
    public SearchEvent(Integer data) {
        super(data);
    }
}
