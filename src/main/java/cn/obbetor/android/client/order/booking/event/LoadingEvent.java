/*
 * An event whose Boolean payload says whether to show loading; the message is optional and stays
 * null with the one-argument constructor.
 */
package cn.obbetor.android.client.order.booking.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LoadingEvent extends BaseEvent<Boolean> {
    private final String message;

    public LoadingEvent(Boolean show) {
        this(show, null);
    }

    public LoadingEvent(Boolean show, String message) {
        super(show);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
