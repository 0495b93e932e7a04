/*
 * Shows the recorded route of a finished order on a Baidu map, opened through start() with the
 * order id as an extra. Drawing waits for the map: onMapLoaded calls loadOrderTrace, which reads
 * the id, registers this activity with the shared booking helper and requests the trace. The
 * helper answers through onOrderTraceLoaded, which caches the trace, draws it, then unregisters
 * and stops the trace request. A missing id or a null trace opens a one-button dialog that closes
 * the screen. The other map and booking callbacks are left empty.
 */
package cn.obbetor.android.client.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.b.a.OrderStatus;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.beans.NearbyInfo;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.m.a.BookingManager;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.view.EDJMapView;
import cn.obbetor.android.client.view.MapErrorListener;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class OrderTraceActivity extends BaseActivity implements BookingManager.BookingCallback,
		MapErrorListener {
	
	private EDJMapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Puts the id under "order_id", the same key loadOrderTrace reads; nothing is fetched until
	 * the map has loaded.
	 */
	public static void start(Activity from, String orderId) {
		Intent intent = new Intent(from, OrderTraceActivity.class);
		intent.putExtra("order_id", orderId);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_trace);

		setTopTopic(getString(R.string.order_trace));
		setBtnText("", "");
		setLeftBtnBak(R.drawable.btn_title_back);

	    mapView = (EDJMapView)findViewById(R.id.edj_mapview);
	    mapView.setMapMode(3);
	    mapView.initMap();
	    // Registering as map listener is what delivers onMapLoaded here, and that starts the trace
	    // load.
	    mapView.setMapListener(this);
	}
	
	@Override
	protected void onDestroy() {
		mapView.destroy();
		// Listener registration is also undone here, because it is otherwise removed only after a
		// successful trace load; a fetch that never answers would leave this activity registered.
		EDJApp.getInstance().bookingHelper().removeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		mapView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.resume();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		mapView.stop();
		super.onStop();
	}

	@Override
	public void onLocationChanged(BDLocation location) {
	}

	@Override
	public void onAddressResolved(Address addr) {
	}
	
	@Override
	public void onMapStatusChanging(LatLng point) {
	}

    @Override
    public void onMapStatusChanged(LatLng latLng) {
    }

    @Override
	public void onNearbyDriversLoaded(int size, List<DriverInfo> drivers, NearbyInfo nearbyInfo,
			String text) {
	}

	@Override
	public void onDriverClicked(DriverInfo driverInfo) {
	}

	private String orderId;
	/**
	 * Caches the last non-null trace so a later onMapLoaded redraws from memory instead of
	 * fetching again.
	 */
	private OrderTraceInfo orderTraceInfo;
	@Override
	public void onMapLoaded() {
		loadOrderTrace();
	}

	@Override
	public void onOrderAccepted(String orderId) {
	}

	@Override
	public void onOrderRejected(String orderId, String message) {
	}

	@Override
	public void onOrderDetailLoaded(String orderId, Order order) {
	}

	@Override
	public void onOrderStatusChanged(String orderId, Order order) {
	}

    @Override
    public void onOrderCanceled(String s) {

    }

    @Override
	public void onRequestFailed(String reason) {
	}

	@Override
	public void onPollingFailed(String reason) {
	}

	@Override
	public void onNetworkError(String reason) {
	}

	@Override
	public void onOrderMessage(String orderId, String message) {
	}

	/**
	 * Re-reads the id from the intent on each call, so drawTrace and the stop call in
	 * onOrderTraceLoaded use the same value.
	 */
	private void loadOrderTrace(){
		orderId = getIntent().getStringExtra("order_id");
		if (orderId == null || TextUtils.isEmpty(orderId)) {
			showLoadError();
			return;
		}
		
		if (orderTraceInfo == null) {
			EDJApp.getInstance().bookingHelper().addListener(this);
			EDJApp.getInstance().bookingHelper().fetchOrderTrace(orderId);
			showWaiting();
		} else {
			drawTrace(orderTraceInfo);
		}
	}
	
	/**
	 * Changes the drive point list in place, and reads order points from the orderTraceInfo field,
	 * which is always assigned before this runs.
	 */
	private void drawTrace(OrderTraceInfo traceInfo){
		// join the end of the arrival route to the start of the drive route
		if (traceInfo.getArrivalPoints().size()>0 && traceInfo.getDrivePoints().size()>0) {
			LatLng arrivalLastPoint = traceInfo.getArrivalPoints().get(traceInfo.getArrivalPoints().size()-1);
			LatLng driveFirstPoint = traceInfo.getDrivePoints().get(0);
			// The arrival end is put in front of the drive points only when both coordinates
			// differ. Arrival (30.0, 120.0) and drive start (30.1, 120.5) get joined. Arrival
			// (30.1, 120.2) and drive start (30.1, 120.5) share a latitude and stay apart. A
			// second draw adds nothing, since the first drive point then equals the arrival end.
			if (arrivalLastPoint.latitude==driveFirstPoint.latitude ||
					arrivalLastPoint.longitude==driveFirstPoint.longitude) {
				//shares latitude or longitude, no action
			} else {
				traceInfo.getDrivePoints().add(0, arrivalLastPoint);
			}
		}
		// Builds a local Order carrying only the id and Completed status, so the map draws the
		// route as a finished order.
		Order order = new Order();
		order.setOrderId(orderId);
		order.setStatus(OrderStatus.Completed);
		mapView.showOrderRoute(null,
				order,
				traceInfo,
				orderTraceInfo.getOrderPoints(),
				true, true);
		mapView.showTrace(traceInfo, true);
	}
	
	@Override
	public void onOrderTraceLoaded(String orderId, OrderTraceInfo traceInfo) {
		hideWaiting();
		// The callback's orderId argument is not compared. Any non-null trace received while
		// registered is drawn, and the helper is then detached so later trace events cause no
		// redraw.
		if (traceInfo!=null) {
			orderTraceInfo = traceInfo;
			drawTrace(traceInfo);
		    EDJApp.getInstance().bookingHelper().removeListener(this);
		    EDJApp.getInstance().bookingHelper().stopOrderTrace(this.orderId);
		} else {
			//error
			showLoadError();
		}
	}
	private void showLoadError(){
		// The dialog's only button finishes the activity, so a failed load always leaves the
		// screen.
		DialogUtils.showSingleButtonDialog(this, "订单轨迹数据获取失败",
				null, "返回", new ConfirmDialog.DialogClickListener() {
			
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
				OrderTraceActivity.this.finish();
			}
		});
	}
}
