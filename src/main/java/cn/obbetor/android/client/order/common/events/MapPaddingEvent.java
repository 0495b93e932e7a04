/*
 * An event whose payload is a single Integer, passed to the base event.
 */
package cn.obbetor.android.client.order.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class MapPaddingEvent extends BaseEvent<Integer> {
    public MapPaddingEvent(Integer data) {
        super(data);
    }
}
