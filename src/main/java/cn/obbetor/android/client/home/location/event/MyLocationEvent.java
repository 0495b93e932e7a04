/*
 * Subclasses BaseEvent to carry the SDK's MyLocationData as its payload, adding nothing else.
 */
package cn.obbetor.android.client.home.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import com.baidu.mapapi.map.MyLocationData;

public class MyLocationEvent extends BaseEvent<MyLocationData> {
    public MyLocationEvent(MyLocationData data) {
        super(data);
    }
}
