/*
 * Event carrying an Integer payload for subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class MapLayerEvent extends BaseEvent<Integer> {
    public MapLayerEvent(Integer data) {
        super(data);
    }
}
