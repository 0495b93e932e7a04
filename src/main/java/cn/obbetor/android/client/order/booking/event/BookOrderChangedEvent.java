/*
 * An event whose payload is Void, so it carries only its type; callers pass null.
 */
package cn.obbetor.android.client.order.booking.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BookOrderChangedEvent extends BaseEvent<Void> {
    public BookOrderChangedEvent(Void data) {
        super(data);
    }
}
