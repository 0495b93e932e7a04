/*
 * Signal-only event; a Void payload means the passed data is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderRefreshRequestEvent extends BaseEvent<Void> {
    public OrderRefreshRequestEvent(Void data) {
        super(data);
    }
}
