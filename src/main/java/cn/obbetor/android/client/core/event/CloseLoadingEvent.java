/*
 * Event carrying one EstimateCost, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;

public class CloseLoadingEvent extends BaseEvent<EstimateCost> {
    public CloseLoadingEvent(EstimateCost data) {
        super(data);
    }
}
