/*
 * Event carrying one DaijiaEndTxtInfo, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.DaijiaEndTxtInfo;

public class DistanceEvent extends BaseEvent<DaijiaEndTxtInfo> {
    public DistanceEvent(DaijiaEndTxtInfo data) {
        super(data);
    }
}
