package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Carries SpecialOrderEventData through the base event bus. It can only be created inside this
 * package.
 */
public class SpecialOrderEvent extends BaseEvent<SpecialOrderEventData> {

    SpecialOrderEvent(SpecialOrderEventData e) {
        super(e);
    }

}
