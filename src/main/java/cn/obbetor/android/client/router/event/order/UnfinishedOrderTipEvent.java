/*
 * A bus event with Void data, so only its type carries meaning to subscribers.
 */
package cn.obbetor.android.client.router.event.order;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class UnfinishedOrderTipEvent extends BaseEvent<Void> {
    public UnfinishedOrderTipEvent(Void data) {
        super(data);
    }
}
