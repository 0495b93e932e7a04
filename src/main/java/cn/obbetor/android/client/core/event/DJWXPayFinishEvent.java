/*
 * Signal-only event; its Void payload is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DJWXPayFinishEvent extends BaseEvent<Void> {
    public DJWXPayFinishEvent(Void data) {
        super(data);
    }
}
