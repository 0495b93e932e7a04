/*
 * Event-bus event whose payload is a list of CouponResponse items, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.module.coupon.events;

import java.util.List;
import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.net.CouponResponse;

public class CouponListEvent extends BaseEvent<List<CouponResponse>> {
    public CouponListEvent(List<CouponResponse> data) {
        super(data);
    }
}
