/*
 * A BaseEvent carrying one Integer payload, handed to BaseEvent as is.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class NetworkErrorEvent extends BaseEvent<Integer> {
    public NetworkErrorEvent(Integer data) {
        super(data);
    }
}
