/*
 * Event whose payload is one LoopAdItem, passed straight to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.daijia.LoopAdItem;

public class RecommendEvent extends BaseEvent<LoopAdItem> {
    public RecommendEvent(LoopAdItem data) {
        super(data);
    }
}
