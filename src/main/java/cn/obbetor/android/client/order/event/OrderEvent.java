/*
 * Event-bus event carrying a single HomeAdGroup payload, which it hands unchanged to the BaseEvent
 * constructor.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.ad.model.HomeAdGroup;

public class OrderEvent extends BaseEvent<HomeAdGroup> {

    public OrderEvent(HomeAdGroup value) {
        super(value);
    }
}
