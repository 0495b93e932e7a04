/*
 * Event-bus message typed Void: it carries no data, so callers pass null.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class EstimateRefreshEvent extends BaseEvent<Void> {
    public EstimateRefreshEvent(Void data) {
        super(data);
    }
}
