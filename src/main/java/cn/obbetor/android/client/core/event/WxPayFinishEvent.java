/*
 * Signal-only event; the Void payload can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class WxPayFinishEvent extends BaseEvent<Void> {
    public WxPayFinishEvent(Void data) {
        super(data);
    }
}
