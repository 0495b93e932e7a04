/*
 * Draws the recorded route of one order on a map. onCreate registers the activity as an
 * OrderTraceManager listener and asks the manager to update the trace for the "order_id" extra.
 * Listener callbacks for other orders are ignored. showPath reads the stored trace, joins the
 * arrival and drive segments, and draws the markers and the path. A load failure or an incomplete
 * trace shows a dialog that closes the screen. onDestroy unregisters the listener and removes this
 * order's trace from the manager.
 */
package cn.obbetor.android.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.data.OrderTraceManager;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.view.EDJMapView;

public class OrderTrace extends BaseActivity implements OrderTraceManager.OrderTraceListener {

	private EDJMapView edjMapView;
	private String orderId;

	/**
	 * Starts this screen with the order id under the "order_id" extra, which checkIntent reads.
	 */
	public static void start(Activity activity, String orderId) {
		Intent intent = new Intent(activity, OrderTrace.class);
		intent.putExtra("order_id", orderId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_trace_old);
		setTopTopic(getString(R.string.order_trace));
		setBtnText("", "");

		// The map view is looked up before the listener is registered and the update is requested,
		// so edjMapView is already set when a callback reaches showPath.
		initView();
		OrderTraceManager.addListener(this);
		checkIntent(getIntent());
	}

	private void initView() {
		edjMapView = (EDJMapView) findViewById(R.id.edj_mapview);
	}

	private void checkIntent(Intent intent) {
		orderId = intent.getStringExtra("order_id");
		// With no order id, no spinner is shown and no update is requested, so no callback will
		// match this screen.
		if (!TextUtils.isEmpty(orderId)) {
			showWaiting();
			OrderTraceManager.updateOrderTrace(orderId);
		}
	}

	@Override
	protected void onResume() {
		// The map view is told about each lifecycle step (resume, pause, destroy).
		edjMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		edjMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		edjMapView.onDestroy();
		OrderTraceManager.removeListener(this);
		if (!TextUtils.isEmpty(orderId)) {
			OrderTraceManager.removeOrderTrace(orderId);
		}
		super.onDestroy();
	}

	private void showPath(String orderId) {
		edjMapView.setViewType(EDJMapView.VIEW_TYPE_ORDER_PATH);
		OrderTraceInfo orderTrace = OrderTraceManager.getOrderTrace(orderId);
		hideWaiting();
		// Shows the failure dialog when the order points are null or either point list is empty.
		if (orderTrace.getOrderPoints() == null
				|| orderTrace.getArrivalPoints().size() == 0
				|| orderTrace.getDrivePoints().size() == 0) {
			showFailedDialog();
			return;
		}
		
		// 将司机在停止位置时 加入路径中
		updateOrderTrace(orderTrace);
		// 画起始和终点标志
		edjMapView.updateOrderDetail(null, null, orderTrace.getOrderPoints(), true, true);
		// 画路径
		edjMapView.updateOrderTrace(orderTrace);
	}

	/**
	 * Changes the drive list in place. If the last arrival point differs from the first drive
	 * point, it is inserted at index 0. For example, arrivals ending at A with drives starting at
	 * B give the drive list A, B, and so on, so the drawn path has no gap.
	 */
	private void updateOrderTrace(OrderTraceInfo orderTrace) {
		if (orderTrace.getArrivalPoints().size() > 0
				&& orderTrace.getDrivePoints().size() > 0) {
			LatLng p1 = orderTrace.getArrivalPoints().get(
					orderTrace.getArrivalPoints().size() - 1);
			LatLng p2 = orderTrace.getDrivePoints().get(0);
			// The last arrival point is put before the first drive point when latitude or
			// longitude differs.
			if (p1.latitude != p2.latitude || p1.longitude != p2.longitude) {
				orderTrace.getDrivePoints().add(0, p1);
			}
		}
	}
 
	@Override
	public void onOrderTraceChanged(String orderId, OrderTraceInfo orderTrace) {
		// Traces for other orders are ignored.
		if (orderId.equals(this.orderId)) {
			showPath(orderId);
		}
	}

	@Override
	public void onOrderTraceError(String orderId, int netState) {
		if (!orderId.equals(this.orderId)) {
			return;
		}
		hideWaiting();
		showFailedDialog();
	}

	private void showFailedDialog() {
		DialogUtils.showOKDialog(OrderTrace.this,
				"订单轨迹加载失败，请稍后重试", "",
                "返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}
}
