/*
 * Event-bus message whose HomeAdGroup payload goes unchanged to BaseEvent's constructor.
 */
package cn.obbetor.android.client.biz.ad.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.ad.model.HomeAdGroup;

public class HomeAdsEvent extends BaseEvent<HomeAdGroup> {
    public HomeAdsEvent(HomeAdGroup data) {
        super(data);
    }
}
