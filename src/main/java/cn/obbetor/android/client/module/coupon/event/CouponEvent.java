/*
 * Event-bus event with a Void payload, so its only value is null.
 */
package cn.obbetor.android.client.module.coupon.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CouponEvent extends BaseEvent<Void> {
    public CouponEvent(Void data) {
        super(data);
    }
}
