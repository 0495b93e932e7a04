/*
 * Event carrying one PollRecommendOrder, passed unchanged to BaseEvent; it may be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.response.PollRecommendOrder;

public class OrderChangedEvent extends BaseEvent<PollRecommendOrder> {
    public OrderChangedEvent(PollRecommendOrder data) {
        super(data);
    }
}
