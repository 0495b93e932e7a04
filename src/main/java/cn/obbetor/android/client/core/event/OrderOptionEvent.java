/*
 * Signal-only event; the Void payload is always null, so the type is the message.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderOptionEvent extends BaseEvent<Void> {
    public OrderOptionEvent(Void data) {
        super(data);
    }
}
