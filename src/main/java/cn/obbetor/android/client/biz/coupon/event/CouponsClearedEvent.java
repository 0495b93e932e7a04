/*
 * Event-bus signal with a Void payload, so its only possible argument is null.
 */
package cn.obbetor.android.client.biz.coupon.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CouponsClearedEvent extends BaseEvent<Void> {
    public CouponsClearedEvent(Void data) {
        super(data);
    }
}
