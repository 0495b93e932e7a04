/*
 * An event carrying a Baidu map MyLocationData as its payload, handed unchanged to the base event.
 */
package cn.obbetor.android.client.order.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import com.baidu.mapapi.map.MyLocationData;

public class LocationEvent extends BaseEvent<MyLocationData> {
    public LocationEvent(MyLocationData data) {
        super(data);
    }
}
