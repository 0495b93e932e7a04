/*
 * Event-bus message whose only data is one String, passed to BaseEvent unchanged.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PageTypeEvent extends BaseEvent<String> {
    public PageTypeEvent(String data) {
        super(data);
    }
}
