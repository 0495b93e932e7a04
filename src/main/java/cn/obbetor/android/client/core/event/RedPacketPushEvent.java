/*
 * Signal-only event; its Void data is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class RedPacketPushEvent extends BaseEvent<Void> {
    public RedPacketPushEvent(Void data) {
        super(data);
    }
}
