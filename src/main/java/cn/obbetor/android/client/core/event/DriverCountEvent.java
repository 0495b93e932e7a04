/*
 * Event carrying an Integer payload, which may be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DriverCountEvent extends BaseEvent<Integer> {
    public DriverCountEvent(Integer data) {
        super(data);
    }
}
