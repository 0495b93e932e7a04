/*
 * Abstract callback whose hooks for order list changes, selection, refresh and cancel all default
 * to no-ops, so subclasses override only what they need.
 */
package cn.obbetor.android.client.module.order.ui.current;

import cn.obbetor.android.client.daijia.DaijiaNavInfo;

import java.util.List;

public abstract class OrderListCallback {

    public void onOrderAdded(final DaijiaNavInfo nav) {}

    public void onOrderUpdated(DaijiaNavInfo nav) {}

    public void onOrderRemoved(DaijiaNavInfo nav) {}

    public void onOrdersLoaded(List<DaijiaNavInfo> infoList) {}

    public void onClear() {}

    public void onOrderSelected(DaijiaNavInfo nav) {}

    public void onRefresh() {}

    public void onCancel() {}
}
