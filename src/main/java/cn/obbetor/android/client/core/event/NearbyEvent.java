/*
 * Event carrying an Integer payload for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class NearbyEvent extends BaseEvent<Integer> {
    public NearbyEvent(Integer data) {
        super(data);
    }
}
