/*
 * Handles a tap on an order notification for a logged-in user. It refreshes booked-order data,
 * then routes by the "status" code. A comment request opens the order history list, or the detail
 * page of that order when "orderNum" is exactly "1". A driver cancel or refusal opens nothing. Any
 * other status opens the orders screen with whichever order, booking and driver ids the push
 * carried. Every path ends in finish().
 */
package cn.obbetor.android.client.module.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.activity.HistoryOrderDetail;
import cn.obbetor.android.client.activity.OrderHistory;
import cn.obbetor.android.client.activity.Orders;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.module.push.PushStatusType;

public class OrderNotificationHandleActivity extends PushBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!UserStatusManager.isLogin()) {
			finish();
			return;
		}

		// The refresh runs for every status, including driver cancel and refuse, which open no
		// screen.
		EDJApp.getInstance().getBookOrderManager().refreshData();

		final PushStatusType pushType = PushStatusType.valueOf(getIntent()
				.getIntExtra("status", -1));
		String order_id = getIntent().getStringExtra("order_id");
		String booking_id = getIntent().getStringExtra("booking_id");
		String driver_id = getIntent().getStringExtra("driver_id");
		getIntent().getStringExtra("cancel_type");
		getIntent().getStringExtra("driver_name");
		String orderNum = getIntent().getStringExtra("orderNum");
		String messageId = getIntent().getStringExtra("messageId"); 

		if (pushType == PushStatusType.CommentOrder) {
			// Example: an orderNum of "3", or none at all, goes to the history list. Only "1" goes
			// straight to the detail page, keyed by order_id.
			if (TextUtils.isEmpty(orderNum) || !orderNum.equals("1")) {
				Intent intent = new Intent(this, OrderHistory.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "normal");
				if (messageId != null) {
					intent.putExtra("messageId", messageId);
				}
				startNewActivity(intent);
			} else {
				Intent intent = new Intent(this, HistoryOrderDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (order_id != null) {
					intent.putExtra("order_id", order_id);
				}
				intent.putExtra("from", "CurrentOrders");
				if (messageId != null) {
					intent.putExtra("messageId", messageId);
				}
				startNewActivity(intent);
			}
		} else if (pushType == PushStatusType.DriverCancelOrder
				|| pushType == PushStatusType.DriverRefuseOrder) {
			// These statuses navigate nowhere. The early return skips the finish() at the end, so
			// finish runs once.
			finish();
			return;
		} else {
			// Only ids that were present are added to the intent; absent extras stay absent.
			Intent intent = new Intent(this, Orders.class);
			if (order_id != null) {
				intent.putExtra("order_id", order_id);
			}
			if (booking_id != null) {
				intent.putExtra("booking_id", booking_id);
			}
			if (driver_id != null) {
				intent.putExtra("driver_id", driver_id);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startNewActivity(intent);
		}

		finish();
	}
}
