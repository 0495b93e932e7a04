/*
 * Event with a Boolean payload and three public fields the publisher fills after construction: a
 * driver list, a dynamic fee and a NearbyInfo, starting as null, 0.0 and null.
 */
package cn.obbetor.android.client.core.events;

import java.util.List;
import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;

public class NearbyDriversEvent extends BaseEvent<Boolean> {
    public NearbyDriversEvent(Boolean data) {
        super(data);
    }

    public List<DriverInfo> driverList;
    public double dynamicFee;
    public NearbyInfo nearbyInfo;
}
