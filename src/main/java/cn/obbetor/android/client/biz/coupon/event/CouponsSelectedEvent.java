/*
 * Event-bus message carrying a list of CouponResponse items; the same list reference goes to
 * BaseEvent's constructor.
 */
package cn.obbetor.android.client.biz.coupon.event;

import java.util.List;
import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.net.CouponResponse;

public class CouponsSelectedEvent extends BaseEvent<List<CouponResponse>> {
    public CouponsSelectedEvent(List<CouponResponse> data) {
        super(data);
    }
}
