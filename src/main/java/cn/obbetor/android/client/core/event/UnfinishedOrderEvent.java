/*
 * Event whose payload is an UnfinishedOrder model; the constructor only forwards it to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.UnfinishedOrder;

public class UnfinishedOrderEvent extends BaseEvent<UnfinishedOrder> {
    public UnfinishedOrderEvent(UnfinishedOrder data) {
        super(data);
    }
}
