/*
 * Shows an order's live trace on a map. start builds the launch intent with the order id. onCreate
 * registers this activity as a BookingManager callback and starts tracing only once the map
 * reports ready. Trace updates arrive in onOrderTraceChanged, which redraws the trace and current
 * point or shows a timeout. Tracing stops in onStop and restarts in onRestart, and the callback is
 * removed in onDestroy.
 */
package cn.obbetor.android.client.activity.maintain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.beans.NearbyInfo;
import cn.obbetor.android.client.beans.OrderPointsInfo;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.order.BookingManager;
import cn.obbetor.android.client.view.EDJMapView;
import cn.obbetor.android.client.view.MapErrorListener;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MaintainActivity extends BaseActivity implements View.OnClickListener, BookingManager.BookingCallback {

	private EDJMapView mapView;
	private String orderId;
	/**
	 * The most recent non-null trace received.
	 */
	private OrderTraceInfo orderTrace;
	/**
	 * Set whenever a non-null trace arrives. It starts at 0, so a null trace before any real one
	 * already exceeds the two-minute limit.
	 */
	private long lastUpdateTime;
    /**
     * A null or empty id leaves the extra out, so onCreate reads null. CLEAR_TOP reuses an
     * existing instance on the stack, and any exception from startActivity is printed and ignored.
     */
    public static void start(Context cxt, String orderId) {
        Intent intent = new Intent(cxt, MaintainActivity.class);
        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra("order_id", orderId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            cxt.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_maintain);
		setTopTopic(getString(R.string.order_trace));
		setLeftBtnBak(R.drawable.btn_title_back);
		initViews();

		orderId = getIntent().getStringExtra("order_id");

		// Registered before the map starts, so trace updates requested in onMapReady reach this
		// activity.
		EDJApp.getInstance().getBookingManager().registerCallback(this);

		mapView.setMapMode(3);
		mapView.setMapListener(new MapErrorListener() {

			@Override
			public void onMapReady() {
				// The first trace request waits for the map, so updates are not drawn on an
				// uninitialised map.
				EDJApp.getInstance().getBookingManager().startOrderTrace(orderId);
				Log.d("yu", System.currentTimeMillis() + "    start");
			}

			@Override
			public void onLocationChanged(BDLocation location) {

			}

			@Override
			public void onLatLngChanged(LatLng latLng) {

			}

			@Override
			public void onLatLngSelected(LatLng latLng) {

			}

			@Override
			public void onDriverSelected(DriverInfo driverInfo) {

			}

			@Override
			public void onDriversLoaded(int code, List<DriverInfo> drivers, NearbyInfo nearbyInfo, String message) {

			}

			@Override
			public void onAddressSelected(Address address) {

			}
		});

		// The listener is set first, so it is already in place when initMap runs.
		mapView.initMap();
	}

	private void initViews() {
		setBtnText((String) null, "");
		mapView = (EDJMapView) findViewById(R.id.edj_mapview);

		// The right button is hidden, and its click handler does nothing.
		btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
	}

	/**
	 * Builds an Order from the trace's order state and current point, with coordinates as strings,
	 * and passes it to the map. Any exception, including a missing point set, is printed and the
	 * map is left as it was.
	 */
	private void updateOrderPoints(OrderTraceInfo info) {

		if (info != null) {
			lastUpdateTime = System.currentTimeMillis();
		}

		OrderPointsInfo orderPoints = (info == null) ? null : info.getOrderPoints();

		try {
			Order order = new Order();
			order.setOrderState(orderPoints.getOrderState());
			order.setLatitude(String.valueOf(orderPoints.getCurrentPoint().latitude));
			order.setLongitude(String.valueOf(orderPoints.getCurrentPoint().longitude));
			mapView.updateOrder(order, info, orderPoints, true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The callback is removed before the map is destroyed, so no trace update reaches the
		// destroyed map.
		EDJApp.getInstance().getBookingManager().removeCallback(this);

		if (mapView != null) {
			mapView.destroy();
		}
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
	protected void onRestart() {
		super.onRestart();
		// This restarts the trace that onStop stopped; the first start happens in onMapReady
		// instead.
		EDJApp.getInstance().getBookingManager().startOrderTrace(orderId);
	}

	@Override
	protected void onStop() {
		mapView.stop();
		EDJApp.getInstance().getBookingManager().stopOrderTrace(orderId);
		super.onStop();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onOrderAccepted(String orderId) {
	}

	@Override
	public void onDriverArrived(String orderId) {
	}

	@Override
	public void onServiceStarted(String orderId) {
	}

	@Override
	public void onOrderFinished(String orderId) {
	}

	@Override
	public void onOrderPaid(String orderId, String orderPaid) {
	}

	@Override
	public void onOrderCanceled(String orderId) {
	}

	@Override
	public void onOrderStateChanged(String orderId, Order order) {
	}

	@Override
	public void onOrderPointsChanged(String orderId, Order order) {
	}

	@Override
	public void onOrderTraceChanged(String orderId, OrderTraceInfo info) {
		long now = System.currentTimeMillis();
		Log.d("yu", now + "");
		// no trace for two minutes
		if (info == null) {
			// A null trace shows the timeout only after more than 120000 ms with no update. For
			// example, a null 150000 ms after the last update shows it, while one 60000 ms after
			// does nothing.
			if (now - lastUpdateTime > 2 * 60 * 1000) {
				mapView.showTraceTimeout();
			}
		} else {
			orderTrace = info;
			mapView.updateTrace(info, false);
			// The trace line is drawn first, then the current point and order state are updated
			// from the same info.
			updateOrderPoints(info);
		}
	}

	@Override
	public void onPhoneChanged(String orderId, String phone) {
	}

}
