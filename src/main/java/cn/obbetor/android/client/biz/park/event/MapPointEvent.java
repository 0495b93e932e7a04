/*
 * Event that carries a park Point response object as its payload.
 */
package cn.obbetor.android.client.biz.park.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.park.data.response.Point;

public class MapPointEvent extends BaseEvent<Point> {
    public MapPointEvent(Point data) {
        super(data);
    }
}
