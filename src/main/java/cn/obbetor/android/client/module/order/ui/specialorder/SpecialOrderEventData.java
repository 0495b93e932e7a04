package cn.obbetor.android.client.module.order.ui.specialorder;

import java.io.Serializable;

/** A special order offer: whether it shows, its service title, whether it is a pick-up order, and whether coupons are off for it. */
public class SpecialOrderEventData implements Serializable {
    public boolean show;
    public boolean pickup;
    public boolean couponDisabled;
    public String title;

    public boolean isShow() {
        return show;
    }

    public boolean isPickup() {
        return pickup;
    }

    public boolean isCouponDisabled() {
        return couponDisabled;
    }
}
