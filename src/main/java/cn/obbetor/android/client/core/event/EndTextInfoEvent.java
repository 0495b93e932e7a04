/*
 * Event carrying one DaijiaEndTxtInfo, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.DaijiaEndTxtInfo;

public class EndTextInfoEvent extends BaseEvent<DaijiaEndTxtInfo> {
    public EndTextInfoEvent(DaijiaEndTxtInfo data) {
        super(data);
    }
}
