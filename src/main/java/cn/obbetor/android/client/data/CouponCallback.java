package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.CouponInfo;

import java.util.HashMap;
import java.util.List;

/** Told when the coupon list has loaded: coupons by kind. */
public interface CouponCallback {
    void onCouponsLoaded(HashMap<String, List<CouponInfo>> coupons);

    default void onCouponsFailed(Integer code, String message) {
    }
}
