/*
 * Subclasses BaseEvent to carry an EstimateCost as its payload and adds no fields.
 */
package cn.obbetor.android.client.event.order;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;

public class OrderCostEvent extends BaseEvent<EstimateCost> {
    public OrderCostEvent(EstimateCost data) {
        super(data);
    }
}
