package cn.obbetor.android.client.module.order.ui.current;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.order.response.OrderListItem;

/** Keeps the order tabs in step with the ongoing orders of the order service. */
public final class OrderTabHelper {

    private OrderTabHelper() {
    }

    /** Rebuilds the tabs from the ongoing orders, in their order, keeping each tab's badge. */
    public static void updateTabs(List<OrderTab> tabs) {
        List<OrderListItem> orders = EDJApp.getInstance().getLocationService().getOngoingOrders();
        List<OrderTab> updated = new ArrayList<>();
        if (orders != null) {
            for (OrderListItem order : orders) {
                OrderTab tab = new OrderTab(order.orderNumber, order.orderStateCode);
                int old = indexOfOrderId(tabs, order.orderNumber);
                if (old >= 0) tab.badged = tabs.get(old).badged;
                updated.add(tab);
            }
        }
        tabs.clear();
        tabs.addAll(updated);
    }

    /** Refreshes the tabs, then puts the most advanced orders (highest state) first. */
    public static void sortByStatus(List<OrderTab> tabs) {
        updateTabs(tabs);
        Collections.sort(tabs, new Comparator<OrderTab>() {
            @Override
            public int compare(OrderTab a, OrderTab b) {
                return b.stateCode - a.stateCode;
            }
        });
    }

    public static int indexOfOrderId(List<OrderTab> tabs, String orderId) {
        if (tabs == null || TextUtils.isEmpty(orderId)) return -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (orderId.equals(tabs.get(i).orderId)) return i;
        }
        return -1;
    }

    public static boolean containsOrderId(List<OrderTab> tabs, String orderId) {
        return indexOfOrderId(tabs, orderId) >= 0;
    }
}
