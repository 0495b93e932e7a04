/*
 * Event with a Void payload, so its only possible data is null.
 */
package cn.obbetor.android.client.common.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CouponUpdateEvent extends BaseEvent<Void> {
    public CouponUpdateEvent(Void data) {
        super(data);
    }
}
