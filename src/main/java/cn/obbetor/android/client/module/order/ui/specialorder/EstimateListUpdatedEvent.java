/*
 * Event-bus message typed Void: receivers tell it apart only by its class.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class EstimateListUpdatedEvent extends BaseEvent<Void> {
    public EstimateListUpdatedEvent(Void data) {
        super(data);
    }
}
