package cn.obbetor.android.client.module.order.ui.current;

import android.text.TextUtils;

/** A tab of the current-orders screen: one order, badged when it changed while another tab was shown. */
public class RecentOrder {

    public final String orderNumber;
    public boolean badged;

    public RecentOrder(String orderNumber, boolean badged) {
        this.orderNumber = orderNumber;
        this.badged = badged;
    }

    /** Two entries are the same order when their numbers match. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RecentOrder && TextUtils.equals(orderNumber, ((RecentOrder) o).orderNumber);
    }

    @Override
    public int hashCode() {
        return orderNumber == null ? 0 : orderNumber.hashCode();
    }
}
