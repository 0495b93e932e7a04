package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Carries SpecialOrderEventData through the base event bus.
 */
public class SpecialOrderEvent extends BaseEvent<SpecialOrderEventData> {

    public SpecialOrderEvent(SpecialOrderEventData e) {
        super(e);
    }

}
