/*
 * Event carrying one LoopAdItem, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.daijia.LoopAdItem;

public class ForecastRecommendEvent extends BaseEvent<LoopAdItem> {
    public ForecastRecommendEvent(LoopAdItem data) {
        super(data);
    }
}
