/*
 * Event-bus signal with a Void payload; only null fits.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ScrollToTopEvent extends BaseEvent<Void> {
    public ScrollToTopEvent(Void data) {
        super(data);
    }
}
