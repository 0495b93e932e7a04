/*
 * Signal-only event; a Void payload means the data is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class RefreshEstimateEvent extends BaseEvent<Void> {
    public RefreshEstimateEvent(Void data) {
        super(data);
    }
}
