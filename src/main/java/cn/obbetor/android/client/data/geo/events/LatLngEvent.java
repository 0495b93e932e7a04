/*
 * A BaseEvent carrying one Baidu map LatLng coordinate as its payload.
 */
package cn.obbetor.android.client.data.geo.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import com.baidu.mapapi.model.LatLng;

public class LatLngEvent extends BaseEvent<LatLng> {
    public LatLngEvent(LatLng data) {
        super(data);
    }
}
