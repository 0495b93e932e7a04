/*
 * Event carrying one EstimateCost, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;

public class EstimateCostEvent extends BaseEvent<EstimateCost> {
    public EstimateCostEvent(EstimateCost data) {
        super(data);
    }
}
