/*
 * Holds one process-wide list of coupons already used, which each add replaces wholesale, and lets
 * callers strip those coupons out of another list. Matching in the caller's list goes through
 * CouponInfo's equality.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.CouponInfo;

import java.util.ArrayList;
import java.util.List;

public class UsedCouponsCache {
    
    private static UsedCouponsCache instance;
    private List<CouponInfo> usedList = new ArrayList<CouponInfo>();

    private UsedCouponsCache() {
        
    }

    public static UsedCouponsCache getInstance() {
        if (instance == null) {
            instance = new UsedCouponsCache();
        }
        return instance;
    }

    /**
     * Replaces rather than appends: the earlier contents are cleared first.
     */
    public void addUsedCoupons(List<CouponInfo> couponList) {
        usedList.clear();
        usedList.addAll(couponList);
    }
    
    /**
     * Edits the caller's list in place; a null list is left alone.
     */
    public void removeResultContainCoupons(List<CouponInfo> resultList) {
        if (resultList != null) {
            for (CouponInfo coupon : usedList) {
                if (resultList.contains(coupon)) {
                    resultList.remove(coupon);
                }
            }
        }
    }
    
    public boolean containUsedCoupons() {
        return usedList.size() > 0;
    }
}
