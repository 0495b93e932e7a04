/*
 * Runs checks before a new order is placed. Each ensure method returns true to let the caller go
 * on, or false after starting a side action: opening login, or prompting about an unpaid order
 * found through the app's location service. Prompts need a top activity; without one they post a
 * DismissEvent on the ad event bus instead of showing a dialog. getChannel and getSource read
 * per-user strings from the app config preferences.
 */
package cn.obbetor.android.client.util;

import android.content.Intent;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderActivity;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.ui.event.DismissEvent;

/**
 * 下单校验: 保证不能有未支付的订单来下新单.
 * 
 * 包括:
 * 
 * 1. 是否已登录.
 * 
 * 2. 账号信息是否完整.
 * 
 * 3. 是否有未支付的订单.
 * 
 */
public class OrderGuard {
	/**
	 * Null user info counts as incomplete, as does failing either isValid or isComplete.
	 */
	public static boolean isAccountIncomplete() {
		UserInfo user = UserSession.getUserInfo();
		return user == null || !user.isValid() || !user.isComplete();
	}

	/**
	 * When logged out, login opens from the current top activity and false tells the caller to
	 * stop.
	 */
	public static boolean ensureLoggedIn() {
		if (!UserSession.isLoggedIn()) {
			ActivityNavigator.startLogin(EDJApp.getInstance().getTopActivity());
			return false;
		}
		return true;
	}

	/**
	 * Any order returned by findFinishedShouqiOrder blocks a new order; null means none is
	 * pending.
	 */
	public static boolean ensureNoPendingSqOrder() {
		OrderListResponse.OrderItem orderItem = EDJApp.getInstance().getLocationService().findFinishedShouqiOrder();
		if (orderItem != null) {
			promptUnpaidSqOrder(orderItem);
			return false;
		}
		return true;
	}

	public static boolean ensureNoPendingOrder() {
		OrderListItem orderItem = EDJApp.getInstance().getLocationService().getUnpaidOrder();
		if (orderItem != null) {
			promptUnpaidOrder(orderItem);
			return false;
		}
		return true;
	}

	/**
	 * Returns "" when nothing is stored under the key.
	 */
	public static String getChannel() {
		UserInfo user = UserSession.getUserInfo();
		// 按用户区分存储的 key
		String keyChannel = user != null && !TextUtils.isEmpty(user.id) ? "sp_channel" + user.id : "sp_channel";
		return AppGlobals.appConfigPrefs.getString(keyChannel, "");
	}

	/**
	 * Uses the same key scheme with the "sp_source" prefix and the same "" default.
	 */
	public static String getSource() {
		UserInfo user = UserSession.getUserInfo();
		String keySource = user != null && !TextUtils.isEmpty(user.id) ? "sp_source" + user.id : "sp_source";
		return AppGlobals.appConfigPrefs.getString(keySource, "");
	}

	/**
	 * The same dialog texts are shared by both prompt methods.
	 */
	final static String message = "您有订单还未支付，请先支付后再下单吧.";
	final static String title = "您有待支付的订单";
	final static String positive = "去支付";

	public static void promptUnpaidOrder(final OrderListItem orderItem) {
		// No dialog can be shown without a top activity, so DismissEvent(true) is posted and the
		// method returns.
		if (EDJApp.getInstance().getTopActivity() == null) {
			AppGlobals.adEventBus.post(new DismissEvent(true));
			return;
		}
		new ConfirmDialog(EDJApp.getInstance().getTopActivity()) {

			@Override
			public void onConfirm() {
				super.onConfirm();

				// With a null orderItem the dialog still appears, but confirming opens no detail
				// screen.
				if (orderItem != null) {
					// The top activity is read again at confirm time rather than captured when the
					// dialog was built.
					Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), OrderHistoryDetailActivityNew.class);
					intent.putExtra("order_id", orderItem.orderId);
					EDJApp.getInstance().getTopActivity().startActivity(intent);
				}
			}
		}.withTexts(message, title, positive).show();
	}

	public static void promptUnpaidSqOrder(final OrderListResponse.OrderItem orderItem) {
		if (EDJApp.getInstance().getTopActivity() == null) {
			AppGlobals.adEventBus.post(new DismissEvent(true));
			return;
		}
		new ConfirmDialog(EDJApp.getInstance().getTopActivity()) {
			@Override
			public void onConfirm() {
				super.onConfirm();
				// Confirming hands the order straight to SQOrderActivity.startWithOrder.
				SQOrderActivity.startWithOrder(orderItem);
			}
		}.withTexts(message, title, positive).show();
	}

}
