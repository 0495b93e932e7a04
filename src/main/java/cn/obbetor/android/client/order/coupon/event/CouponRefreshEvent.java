/*
 * An event with no payload beyond its type, since the data is Void.
 */
package cn.obbetor.android.client.order.coupon.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CouponRefreshEvent extends BaseEvent<Void> {
    public CouponRefreshEvent(Void data) {
        super(data);
    }
}
