/*
 * Event carrying a Boolean connectivity flag.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class NetworkChangedEvent extends BaseEvent<Boolean> {
    public NetworkChangedEvent(Boolean data) {
        super(data);
    }

    /**
     * Null data reads as not connected.
     */
    public boolean isConnected() {
        return Boolean.TRUE.equals(data);
    }
}
