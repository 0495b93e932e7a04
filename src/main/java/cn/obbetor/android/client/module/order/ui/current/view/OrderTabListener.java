/*
 * Callback for order tabs that reports per-position count changes and selections, with an optional
 * forced refresh.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import cn.obbetor.android.client.ui.view.OrderTabsView;

public interface OrderTabListener {

    void onTabCountChanged(int position, int count);

    void onTabSelected(OrderTabsView tabs, int position, boolean forceRefresh);
}
