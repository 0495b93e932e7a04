package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.entity.ForecastRecommend;

public class ForecastRecommendEvent extends BaseEvent<ForecastRecommend> {
    public ForecastRecommendEvent(ForecastRecommend data) {
        super(data);
    }
}
