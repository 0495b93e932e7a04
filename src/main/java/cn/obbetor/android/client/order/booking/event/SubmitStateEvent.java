/*
 * An event with no payload beyond its type, since the data is Void.
 */
package cn.obbetor.android.client.order.booking.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SubmitStateEvent extends BaseEvent<Void> {
    public SubmitStateEvent(Void data) {
        super(data);
    }
}
