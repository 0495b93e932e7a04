package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;

public class SelectedCostEvent extends BaseEvent<EstimateCost> {
    public SelectedCostEvent(EstimateCost data) {
        super(data);
    }
}
