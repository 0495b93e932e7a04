/*
 * Shows nearby drivers either on a map with location and driver overlays or as a list, and
 * switches between the two through buttons placed in the parent HomeActivity's navibar. Location
 * fixes from the shared LocationService arrive in onLocationChanged, which range-checks them,
 * keeps them in currentPoint and SharedPreferences, and posts message codes to a
 * MapMessageHandler. onResume restarts the map manager and overlays and asks for drivers and a
 * fresh fix when a flag is set or no drivers are held. showError sends the user to an error tab,
 * and zoomToDrivers fits the map around the drivers and the current point.
 */
package cn.obbetor.android.client.maps;

import cn.obbetor.android.client.activity.AppSession;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.DriverListAdapter2;
import cn.obbetor.android.client.activity.DriverDetails;
import cn.obbetor.android.client.activity.ErrorActivity;
import cn.obbetor.android.client.activity.HomeActivity;
import cn.obbetor.android.client.data.DriverRecord;
import cn.obbetor.android.client.navigation.TabManager;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ScreenUtil3;
import cn.obbetor.android.client.views.MyListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import java.util.ArrayList;
import java.util.List;

public class EDJMapActivity extends MapActivity implements AdapterView.OnItemClickListener,
		LocationListener {

	private EDJApp app = null;
	MapView mapView = null;
	private BMapManager mapManager = null;
	public MapController mapController = null;

	DriverOverlay driverOverlay = null;

	MyLocationOverlay locationOverlay = null;

	LocationService syncManager = null;

	ImageView locateButton = null;

	GeoPoint currentPoint = null;

	private Logger log = Logger.create("EDJMapActivity");

	/**
	 * showError switches on the literal values of these codes (1, 2, 16–19), so renumbering one
	 * must be done there too.
	 */
	private final int MSG_NONE = 0;
	private final int MSG_FIRST = 1;
	private final int MSG_SECOND = 2;
	private final int MSG_REQUEST_DATA = 7;
	private final int MSG_LOCATION_OK = 8;
	private final int ERROR_TYPE_NO_NETWORK = 16;
	private final int ERROR_TYPE_NO_DATA = 17;
	private final int MSG_LOCATION_CHANGED = 9;
	private final int MSG_LOCATION_FAILED = 18;
	private final int MSG_ERROR = 19;

	MyListView nearbyList;
	DriverListAdapter2 nearbyAdapter;
	private RelativeLayout mapLayout;

	Handler handler = new MapMessageHandler(this);
	boolean resumed;

	private HomeActivity homeActivity;

	boolean requestData = false;
	Button mapButton;
	Button driverButton;

	LinearLayout refreshLayout;
	TextView waitingText;

	/**
	 * Passed to the error page as go_to_error and reapplied by handleIntent when an intent has no
	 * where_to_go extra.
	 */
	String destination = "driver_map";// 或者“driverlist”

	/**
	 * Mutates the existing currentPoint in place instead of replacing it, then stores it as
	 * microdegree ints; onCreate reads the same keys back.
	 */
	private void saveLastLocation(int latitude, int longitude) {
		if (currentPoint == null) {
			currentPoint = new GeoPoint(latitude, longitude);
		}else {
			currentPoint.setLatitudeE6(latitude);
			currentPoint.setLongitudeE6(longitude);
		}

		SharedPreferences pref = this.getSharedPreferences("obbetor",
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("last_latitude", currentPoint.getLatitudeE6());
		editor.putInt("last_longitude", currentPoint.getLongitudeE6());
		editor.commit();
	}

	@Override
	public final void onLocationChanged(BDLocation location) {
		AppInfo.latitude = location.getLatitude();
		AppInfo.longitude = location.getLongitude();
		// Fixes outside latitude 3–54 or longitude 73–136 count as failures: 39.9, 116.4 passes,
		// while 0, 0 posts MSG_LOCATION_FAILED and is not saved.
		if (AppInfo.latitude < 3 || AppInfo.latitude > 54 || AppInfo.longitude < 73
				|| AppInfo.longitude > 136) {

			handler.sendEmptyMessage(MSG_LOCATION_FAILED);
		} else {

			// Degrees become truncated microdegrees, so 39.9 becomes 39900000.
			saveLastLocation((int) (AppInfo.latitude * 1e6), (int) (AppInfo.longitude * 1e6));

			if (resumed) {
				// arg1 carries longitude and arg2 latitude, which is the reverse of GeoPoint's
				// argument order.
				Message msg = handler.obtainMessage(MSG_LOCATION_CHANGED);
				msg.arg1 = (int) (currentPoint.getLongitudeE6());
				msg.arg2 = (int) (currentPoint.getLatitudeE6());
				handler.sendMessage(msg);

			} else {
				handler.sendEmptyMessage(MSG_LOCATION_OK);
			}
		}
	}

	@Override
	public final void onLocationFailed() {
		handler.sendEmptyMessage(MSG_LOCATION_FAILED);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.map);
		app = (EDJApp) this.getApplication();

		app.init();

		syncManager = AppSession.getLocationService();

		mapManager = app.getMapManager();

		this.refreshLayout = (LinearLayout) this
				.findViewById(R.id.refresh_view);
		this.waitingText = (TextView) this.findViewById(R.id.txt_waiting_msg);

		locateButton = (ImageView) this.findViewById(R.id.map_loc);
		locateButton.setOnClickListener(new LocateClickListener(this));
		mapView = (MapView) findViewById(R.id.bmapsView);

		super.initMapActivity(mapManager);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);
		mapController = mapView.getController();
		mapController.setZoom(14); // 设置地图zoom级别

		SharedPreferences pref = this.getSharedPreferences("obbetor",
				Context.MODE_PRIVATE);
		int latitude = pref.getInt("last_latitude", -1);
		int longitude = pref.getInt("last_longitude", -1);
		// -1 marks "never saved". With nothing saved, currentPoint stays null until the first
		// valid fix.
		if (latitude != -1 && longitude != -1) {
			saveLastLocation(latitude, longitude);
			mapController.setCenter(currentPoint);
		}

		// 添加zoombutton水平对称
		ZoomControls zc = (ZoomControls) mapView.getChildAt(2);
		zc.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int mapMargin = (ScreenUtil3.getScreenWidth() - zc.getMeasuredWidth()) / 2;
		zc.setPadding(mapMargin, 0, mapMargin, 0);

		// 添加定位图标
		MyLocationOverlay overlay = locationOverlay = new MyLocationOverlay(this, mapView);
		overlay.enableCompass();
		overlay.enableMyLocation();
		mapView.getOverlays().add(overlay);

		// 添加司机图标
		this.driverOverlay = new DriverOverlay(this);
		mapView.getOverlays().add(driverOverlay);

		// The adapter is built over this same list object, so records added to driverRecords
		// appear in the list once the adapter is notified.
		this.driverRecords = new ArrayList();

		this.mapLayout = (RelativeLayout) this.findViewById(R.id.layout_map);
		this.nearbyList = (MyListView) this
				.findViewById(R.id.nearby_listview);

		nearbyList.setOnItemClickListener(this);

		nearbyAdapter = new DriverListAdapter2(this,
				driverRecords);
		nearbyList.setAdapter(nearbyAdapter);

		nearbyList
				.setListener(new ListItemListener(this));

		// If the parent is not a HomeActivity, homeActivity stays null and handleIntent skips the
		// navibar.
		if (this.getParent() != null) {
			try {
				homeActivity = (HomeActivity) getParent();
			} catch (Exception e) {
				this.homeActivity = null;
			}
		}

		MKOfflineMap mOffline = new MKOfflineMap();
		mOffline.init(mapManager, new OfflineMapInitListener(this));
		int scanned = mOffline.scan();
		log.error("导入" + scanned + "个离线地图包");

		this.handleIntent(this.getIntent());
	}

	@Override
	protected void onDestroy() {
		this.mapManager.stop();

		this.driverRecords.clear();
		System.gc();

		super.onDestroy();
	}

	@Override
	// 查看司机详情
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (driverRecords != null) {
			DriverRecord driver = (DriverRecord) driverRecords
					.get(position - 1);// 多加了header

			Intent intent = new Intent(this, DriverDetails.class);
			intent.putExtra("info", driver);

			// When embedded in a tab host, the parent launches the details screen.
			Activity activity = this.getParent();
			if (activity != null) {
				activity.startActivity(intent);
			} else {
				this.startActivity(intent);
			}
		}
	}

	ArrayList driverRecords = null;

	/**
	 * Back is reported as unhandled without calling super, so this screen does not close itself on
	 * back. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(
				keyCode, event);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.handleIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mapManager.stop();
		this.locationOverlay.disableCompass();
		this.locationOverlay.disableMyLocation();

		this.resumed = false;

		nearbyList.onRefreshComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();

		log.error(">>> onResume");
		this.resumed = true;

		this.syncManager.addLocationListener(this);

		if (this.mapManager == null) {
			mapManager = app.getMapManager();
		}
		if (mapManager != null) {
			mapManager.start();
		}
		this.locationOverlay.enableCompass();
		this.locationOverlay.enableMyLocation();

		SharedPreferences pref = this.getSharedPreferences("obbetor",
				Context.MODE_PRIVATE);
		// One-shot flag, cleared at once so only this resume triggers a refetch.
		if (pref.getBoolean("request_nearby", false)) {
			requestData = true;
			pref.edit().putBoolean("request_nearby", false).commit();
		}

		// A refetch happens when a flag is set or no drivers are held. The locate button is
		// disabled while a new fix is requested.
		if (requestData || (this.driverRecords == null || this.driverRecords.isEmpty())) {
			this.requestData = false;
			handler.sendEmptyMessage(MSG_REQUEST_DATA);

			this.syncManager.requestLocation();

			this.locateButton.setEnabled(false);
		}
	}


	/**
	 * Rebuilds the navibar in the parent on every intent, then chooses list or map mode.
	 */
	private void handleIntent(Intent intent) {
		if (this.homeActivity != null) {

			LayoutInflater inflater = LayoutInflater.from(this);

			View view = inflater.inflate(R.layout.layout_navi_map, null);
			mapButton = (Button) view.findViewById(R.id.map_bt);
			if (mapButton != null) {
				mapButton.setOnClickListener(new MapModeClickListener(this));
			}

			driverButton = (Button) view.findViewById(R.id.driver_bt);
			if (driverButton != null) {
				driverButton.setOnClickListener(new DriverModeClickListener(
						this));
			}

			Button couponButton = (Button) view.findViewById(R.id.btn_coupon);
			if (couponButton != null) {
				couponButton.setOnClickListener(new CouponClickListener(this));
			}

			homeActivity.setNavibar(view);
		}

		if (intent != null) {

			if (!TextUtils.isEmpty(intent.getStringExtra("where_to_go"))) {
				this.destination = intent.getStringExtra("where_to_go");
			}

			// The button for the current mode is disabled and the other enabled.
			if ("driverlist".equals(this.destination)) {

				if (this.driverButton != null) {
					this.driverButton.setEnabled(false);
				}
				if (this.mapButton != null) {
					this.mapButton.setEnabled(true);
				}

				this.showDriverList();
			} else {

				if (this.driverButton != null) {
					this.driverButton.setEnabled(true);
				}
				if (this.mapButton != null) {
					this.mapButton.setEnabled(false);
				}

				this.showMapView();
			}

			// Assigned, not combined, so an intent without request_data clears a flag set earlier.
			this.requestData = intent.getBooleanExtra("request_data", false);

		}
	}

	// 根据消息类型切换到错误页
	static void showError(EDJMapActivity activity, int msg) {
		// Codes not listed leave errorType at -1. For example, MSG_LOCATION_FAILED (18) becomes 4.
		// requestData is set so the next resume refetches.
		int errorType = -1;
		switch (msg) {
			case 1:
				errorType = 6;
				break;
			case 2:
				errorType = 5;
				break;
			case 16:
				errorType = 1;
				break;
			case 17:
				errorType = 2;
				break;
			case 18:
				errorType = 4;
				break;
			case 19:
				errorType = 3;
				break;
			default:
				break;
		}
		activity.requestData = true;
		TabManager.reset();
		Intent intent = new Intent(activity, ErrorActivity.class);
		intent.putExtra("go_to_error", activity.destination);
		intent.putExtra("error_type", errorType);
		TabManager.switchTab("tab_error", intent);
	}

	// 地图和列表 切换
	final void showMapView() {
		this.destination = "driver_map";

		this.nearbyList.setVisibility(View.GONE);
		this.mapLayout.setVisibility(View.VISIBLE);
	}

	final void showDriverList() {
		this.destination = "driverlist";

		this.nearbyList.setVisibility(View.VISIBLE);
		this.mapLayout.setVisibility(View.GONE);
	}

	// 缩放地图, 使司机和当前位置都可见; 优先使用状态为"0"的司机
	static void zoomToDrivers(EDJMapActivity activity) {
		if (activity.driverRecords != null && !activity.driverRecords.isEmpty()) {
			List list = new ArrayList();
			for (DriverRecord record : (ArrayList<DriverRecord>) activity.driverRecords) {
				if ("0".equalsIgnoreCase(record.getStatus())) {
					list.add(record);
				}
			}
			if (list.isEmpty()) {
				for (DriverRecord record : (ArrayList<DriverRecord>) activity.driverRecords) {
					if (!"0".equalsIgnoreCase(record.getStatus())) {
						list.add(record);
					}
				}
			}
			if (!list.isEmpty()) {
				DriverRecord first = (DriverRecord) list.get(0);
				double minLng = first.getLongitude();
				double maxLng = first.getLongitude();
				double minLat = first.getLatitude();
				double maxLat = first.getLatitude();
				for (DriverRecord record : (List<DriverRecord>) list) {
					double lng = record.getLongitude();
					double lat = record.getLatitude();
					if (minLng > lng) {
						minLng = lng;
					}
					if (maxLng < lng) {
						maxLng = lng;
					}
					if (minLat > lat) {
						minLat = lat;
					}
					if (maxLat < lat) {
						maxLat = lat;
					}
				}
				// The box is in microdegrees and is widened to include the current point.
				double left = minLng * 1E06;
				double right = maxLng * 1E06;
				double bottom = minLat * 1E06;
				double top = 1E06 * maxLat;
				int longitudeE6 = activity.currentPoint.getLongitudeE6();
				int latitudeE6 = activity.currentPoint.getLatitudeE6();
				if (left > longitudeE6) {
					left = longitudeE6;
				}
				if (bottom > latitudeE6) {
					bottom = latitudeE6;
				}
				int lngSpan = (int) ((right < longitudeE6 ? longitudeE6 : right) - left);
				int latSpan = (int) ((top < latitudeE6 ? latitudeE6 : top) - bottom);
				float density = ScreenUtil3.getDensity();
				// Margins scale the span by on-screen pixels. With lngSpan 20000, density 2 and
				// width 720, lngMargin = 128*2*20000/720 = 7111 and lngOffset = 60*20000/720 =
				// 1666.
				int lngMargin = (int) (128.0F * density * lngSpan / ScreenUtil3.getScreenWidth());
				// The vertical margin is measured against the screen height minus 94 dp.
				int latMargin = (int) (84.0F * density * latSpan / (ScreenUtil3.getScreenHeight() - 94.0F * density));
				int lngOffset = (int) (density * 30.0F * lngSpan / ScreenUtil3.getScreenWidth());
				activity.mapController.zoomToSpan(latMargin + latSpan, lngMargin + lngSpan);
				// currentPoint is overwritten with the box centre, with longitude shifted by
				// lngOffset. The stored location in preferences is left unchanged until the next
				// fix.
				activity.currentPoint.setLatitudeE6((int) (bottom + latSpan / 2));
				activity.currentPoint.setLongitudeE6((int) (lngSpan / 2 + left - lngOffset));
				activity.mapController.animateTo(activity.currentPoint);
			}
		}
	}

}
