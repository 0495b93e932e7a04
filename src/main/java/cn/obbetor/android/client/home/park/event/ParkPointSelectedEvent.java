/*
 * Subclasses BaseEvent to carry a park Point as its payload, adding no fields or logic.
 */
package cn.obbetor.android.client.home.park.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.park.data.response.Point;

public class ParkPointSelectedEvent extends BaseEvent<Point> {
    public ParkPointSelectedEvent(Point data) {
        super(data);
    }
}
