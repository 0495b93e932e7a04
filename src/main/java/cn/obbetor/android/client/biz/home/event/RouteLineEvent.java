/*
 * Event-bus message carrying a Baidu DrivingRouteLine payload, passed unchanged to BaseEvent's
 * constructor.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class RouteLineEvent extends BaseEvent<DrivingRouteLine> {
    public RouteLineEvent(DrivingRouteLine data) {
        super(data);
    }
}
