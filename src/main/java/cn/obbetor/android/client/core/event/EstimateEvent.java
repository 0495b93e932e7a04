/*
 * Event carrying one EstimateCost to its subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;

public class EstimateEvent extends BaseEvent<EstimateCost> {
    public EstimateEvent(EstimateCost data) {
        super(data);
    }
}
