/*
 * Event with a Void payload, so its only possible data is null.
 */
package cn.obbetor.android.client.business.park.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ParkOrdersClearedEvent extends BaseEvent<Void> {
    public ParkOrdersClearedEvent(Void data) {
        super(data);
    }
}
