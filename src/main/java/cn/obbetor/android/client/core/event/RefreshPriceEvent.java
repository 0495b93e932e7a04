/*
 * Signal-only event; the Void data is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class RefreshPriceEvent extends BaseEvent<Void> {
    public RefreshPriceEvent(Void data) {
        super(data);
    }
}
