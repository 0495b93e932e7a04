/*
 * Subclasses BaseEvent to carry a DrivingRouteLine as its payload, adding no fields or logic.
 */
package cn.obbetor.android.client.home.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class RouteEvent extends BaseEvent<DrivingRouteLine> {
    public RouteEvent(DrivingRouteLine data) {
        super(data);
    }
}
