/*
 * Keeps a short list of recent orders in step with the orders held by the app's location service
 * and orders it by state. addRecentOrders adds each order number not yet present, re-sorting after
 * each insert, then trims the list to five. sortByStatus ranks entries with isActiveStatus and
 * isCallingStatus, and the two id helpers match by order number.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrderState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderListUtils {

	/**
	 * Active orders sort before inactive ones, and calling orders after non-calling ones. An
	 * order whose number is empty or not found by the location service ranks with the inactive,
	 * non-calling orders.
	 */
	public static void sortByStatus(ArrayList<RecentOrder> orderList) {
		// Lookups happen inside compare, so each comparison queries the location service for both
		// orders and the ranking follows its current state.
		Collections.sort(orderList, new Comparator<RecentOrder>() {

			@Override
			public int compare(RecentOrder order1, RecentOrder order2) {
				OrderListItem item1 = null;
				OrderListItem item2 = null;
				if (!TextUtils.isEmpty(order1.orderNumber)) {
					item1 = EDJApp.getInstance().getLocationService().findOrderByNumber(order1.orderNumber);
				}
				if (!TextUtils.isEmpty(order2.orderNumber)) {
					item2 = EDJApp.getInstance().getLocationService().findOrderByNumber(order2.orderNumber);
				}

				// Two orders unknown to the service are equal; if just one is unknown, it counts
				// as inactive and non-calling below.
				if (item1 == null && item2 == null) {
					return 0;
				}

				boolean order1Useing = isActiveStatus(item1);
				boolean order2Useing = isActiveStatus(item2);
				if (order1Useing && !order2Useing) {
					return -1;
				} else if (order2Useing && !order1Useing) {
					return 1;
				} else if (order1Useing) {

					// Between two active orders the later acceptTime comes first. Equal times
					// return 0.
					return item1.acceptTime < item2.acceptTime ? 1 : (item1.acceptTime > item2.acceptTime ? -1 : 0);
				}

				// The null checks matter here, since an unknown order can reach this point paired
				// with a known one.
				boolean order1BookCall = item1 != null && OrderListUtils.isCallingStatus(item1);
				boolean order2BookCall = item2 != null && OrderListUtils.isCallingStatus(item2);

				if (order1BookCall && !order2BookCall) {
					return 1;
				} else if (order2BookCall && !order1BookCall) {
					return -1;
				} else if (order1BookCall) {
					// Between two calling orders the earlier createTime comes first. Equal times
					// return 0.
					return item1.createTime > item2.createTime ? 1 : (item1.createTime < item2.createTime ? -1 : 0);
				}
				return 0;
			}
		});
	}

	static void addRecentOrders(ArrayList<RecentOrder> recentOrderList) {
		List<OrderListItem> orderList = EDJApp.getInstance().getLocationService().getOrders();
		RecentOrder tmpOrder;
		for (OrderListItem order : orderList) {
			tmpOrder = new RecentOrder(order.orderNumber, false);
			// Each number not already present is inserted at the front and the list is re-sorted
			// right away; a duplicate, judged by RecentOrder equality, is skipped.
			if (!recentOrderList.contains(tmpOrder)) {
				recentOrderList.add(0, tmpOrder);
				sortByStatus(recentOrderList);
			}
		}

		// With seven distinct entries, the ones sorted sixth and seventh are dropped, leaving
		// five.
		while (recentOrderList.size() > 5) {
			recentOrderList.remove(recentOrderList.get(5));
		}
	}

	static boolean containsOrderId(List<RecentOrder> orderList, String orderId) {
		// An empty or null id never matches, so such a number is reported absent.
		if (TextUtils.isEmpty(orderId)) {
			return false;
		}
		boolean contain = false;
		for (RecentOrder order : orderList) {
			if (orderId.equals(order.orderNumber)) {
				contain = true;
				break;
			}
		}
		return contain;
	}

	public static int indexOfOrderId(List<RecentOrder> orderList, String orderId) {
		// Returns -1 unless some order has this number; the index comes from indexOf, which finds
		// the first element equal to the matched order.
		if (!containsOrderId(orderList, orderId)) {
			return -1;
		}
		for (RecentOrder order : orderList) {
			if (!TextUtils.isEmpty(orderId) && order.orderNumber.equals(orderId)) {
				return orderList.indexOf(order);
			}
		}
		return -1;
	}

	/**
	 * True only for Calling1, Calling2, Calling3 and AppointmentCalling; sortByStatus moves these
	 * after other inactive orders, earliest createTime first.
	 */
	public static boolean isCallingStatus(OrderListItem item) {
		return OrderState.fromCode(item.orderStateCode) == OrderState.AppointmentCalling
				|| OrderState.fromCode(item.orderStateCode) == OrderState.Calling1
				|| OrderState.fromCode(item.orderStateCode) == OrderState.Calling2
				|| OrderState.fromCode(item.orderStateCode) == OrderState.Calling3;
	}

	/**
	 * Null counts as inactive. NoDriverResponse, AppointmentAccepted and AppointmentTimeout are
	 * inactive as well as the four calling states, so an AppointmentAccepted order ranks with
	 * unknown orders.
	 */
	public static boolean isActiveStatus(OrderListItem item) {
		return item != null && OrderState.fromCode(item.orderStateCode) != OrderState.Calling1
				&& OrderState.fromCode(item.orderStateCode) != OrderState.Calling2
				&& OrderState.fromCode(item.orderStateCode) != OrderState.Calling3
				&& OrderState.fromCode(item.orderStateCode) != OrderState.NoDriverResponse
				&& OrderState.fromCode(item.orderStateCode) != OrderState.AppointmentCalling
				&& OrderState.fromCode(item.orderStateCode) != OrderState.AppointmentAccepted
				&& OrderState.fromCode(item.orderStateCode) != OrderState.AppointmentTimeout;
	}

}
