/*
 * Event whose payload is a single LoopAdItem, handed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.daijia.LoopAdItem;

public class SingleBannerEvent extends BaseEvent<LoopAdItem> {
    public SingleBannerEvent(LoopAdItem data) {
        super(data);
    }
}
