/*
 * Shows the first driver of the order on a Baidu map page, with name, distance, driving years,
 * drive count, rating, hometown, photo and a call button. Each driver's coordinates go into
 * driverItems, and a DriverMapOverlay plus a MyLocationOverlay are added to the map. The shared
 * LocationService feeds onLocationChanged while this page is a listener. Each valid fix is saved
 * to the "obbetor" preferences and, when the page is in front, posted to handler as a
 * driver-position message. The saved point centers the map when the page opens again, and the map
 * manager is started in onResume and stopped in onPause and onDestroy.
 */
package cn.obbetor.android.client.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.DriverItem;
import cn.obbetor.android.client.beans.OrderDriverInfo;
import cn.obbetor.android.client.util.ImageLoader;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.PhoneUtils;
import cn.obbetor.android.client.maps.DriverMapOverlay;
import cn.obbetor.android.client.maps.LocationListener;
import cn.obbetor.android.client.maps.LocationService;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import java.util.ArrayList;

/**
 * 司机位置
 */
public class DriverPositionActivity extends MapActivity implements View.OnClickListener,
		LocationListener {

	/**
	 * application of base class.
	 */
	private EDJApp app = null;

	/**
	 * 地图视图
	 */
	MapView mapView = null;
	private BMapManager mapManager = null;
	// 地图控制器
	public MapController mapController = null;
	//共用覆盖层
	DriverMapOverlay driverOverlay = null;

	ArrayList driverItems = null;
	// 共用定位功能对象
	LocationService mapSession = null;

	// 地图定位按钮
	ImageView mapLocateButton = null;
	private Button backButton;
	GeoPoint lastGeoPoint = null;

	private Logger logger = Logger.create("EDJMapActivity");

	private final int msgIdle = 0;
	private final int msgStart = 1;
	private final int msgStop = 2;
	private final int msgMapZoom = 17;
	private final int msgMapCenter = 16;
	private final int msgDriverPosition = 9;
	private final int msgLocationFailed = 18;
	private final int msgLocationTimeout = 19;
	private ArrayList orderDrivers = null;
	private OrderDriverInfo currentDriver = null;
	private ImageLoader imageLoader;
	private Button callButton;
	ImageView driverIcon;
	private TextView driverNameView;
	private TextView driverDistanceView;
	private TextView drivingTimeView;
	private TextView driveCountView;
	private RatingBar driverRatingBar;
	private TextView hometownView; // 司机籍贯

	/** 地图标识 */
	private String mapTag = "driver_map";

	/**
	 * Set in onResume and cleared in onPause. Fixes that arrive while it is false are still saved,
	 * but no driver-position message is posted.
	 */
	boolean isForeground;

	/**
	 * 保存最后坐标
	 */
	private void saveLastLocation(int lat, int lng) {
		if (lastGeoPoint == null) {
			lastGeoPoint = new GeoPoint(lat, lng);
		} else {
			lastGeoPoint.setLatitudeE6(lat);
			lastGeoPoint.setLongitudeE6(lng);
		}

		SharedPreferences.Editor editor = getSharedPreferences(
				"obbetor", 0).edit();
		editor.putInt("last_latitude", lastGeoPoint.getLatitudeE6());
		editor.putInt("last_longitude", lastGeoPoint.getLongitudeE6());
		editor.commit();
	}

	@Override
	public final void onLocationChanged(BDLocation location) {
		// 定位回调
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// Fixes outside latitude 3 to 54 and longitude 73 to 136 degrees count as failed and are
		// not saved. For example, 40.0 and 116.5 pass and are stored as 40000000 and 116500000,
		// since the int cast truncates toward zero.
		if (latitude < 3 || latitude > 54 || longitude < 73
				|| longitude > 136) {
			// 超出国内范围，定位失败
			handler.sendEmptyMessage(msgLocationFailed);
			return;
		}

		saveLastLocation((int) (latitude * 1E6), (int) (longitude * 1E6));
		if (isForeground) {
			// 定位成功后，附近司机
			Message msg = handler.obtainMessage(msgDriverPosition);
			// arg1 carries the longitude and arg2 the latitude, in that order, both in
			// microdegrees.
			msg.arg1 = lastGeoPoint.getLongitudeE6();
			msg.arg2 = lastGeoPoint.getLatitudeE6();
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onLocationError() {
		handler.sendEmptyMessage(msgLocationFailed);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back press, not its repeats, finishes the page here and is consumed, so
		// onKeyDown never sees it. Held-down repeats go to super, where onKeyDown returns false
		// for back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The location callbacks post their messages to this handler, which receives the activity when
	 * it is constructed.
	 */
	Handler handler = new DriverPositionHandler(this);

	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
	
		case R.id.page_back:
			finish();
			break;
		case R.id.btn_call:
			try {
				// The call listener is attached only when currentDriver exists, so this branch
				// always has a driver. Any exception from dialing becomes a short failure toast.
				PhoneUtils.dial(this, currentDriver.phone);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "拨号失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.driverposition);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The "order_drivers" list decides the page: its first entry is the driver shown, and each
		// entry's latitude and longitude strings become a DriverItem. An empty or missing list
		// only shows a toast, which leaves the details blank and the call button without a
		// listener.
		orderDrivers = (ArrayList) bundle.getParcelableArrayList("order_drivers");
		imageLoader = new ImageLoader();
		driverItems = new ArrayList();
		if(orderDrivers != null && !orderDrivers.isEmpty()){
		    //得到司机信息

			currentDriver = (OrderDriverInfo) orderDrivers.get(0);
			for (int i = 0; i < orderDrivers.size(); i++) {
				OrderDriverInfo info = (OrderDriverInfo) orderDrivers.get(i);
				String driver_lat = info.latitude;
				String driver_lnt = info.longitude;
				DriverItem driverItem = new DriverItem(driver_lat, driver_lnt);
				driverItems.add(driverItem);
			}
		}else{
			Toast.makeText(this, "暂无司机信息", Toast.LENGTH_SHORT).show();
		}
		
		backButton = (Button) findViewById(R.id.page_back);
		backButton.setOnClickListener(this);
		callButton = (Button) findViewById(R.id.btn_call);
		driverIcon = (ImageView) findViewById(R.id.driver_icon);
		driverNameView = (TextView) findViewById(R.id.driver_name);
		driverDistanceView = (TextView) findViewById(R.id.driver_distance);
		drivingTimeView = (TextView) findViewById(R.id.driving_time);
		driveCountView = (TextView) findViewById(R.id.drive_count);
		driverRatingBar = (RatingBar) findViewById(R.id.driver_location_ratingBar);
		hometownView = (TextView) findViewById(R.id.driver_hometown);
		if(currentDriver != null){
		   if(currentDriver.photoUrl != null){
			   // The photo is set here only when loadBitmap returns a bitmap right away.
			   Bitmap bitmap = imageLoader.loadBitmap(currentDriver.photoUrl,new DriverPhotoCallback(this));
			   if(bitmap != null){
			   driverIcon.setImageBitmap(bitmap);
			
			  }
		    }
		    //司机名称
		    driverNameView.setText(currentDriver.name);
		    //司机距离
		    driverDistanceView.setText("距离："+currentDriver.distance+"公里");
		    //驾龄
		    drivingTimeView.setText("驾龄："+currentDriver.drivingYears+"年");
		    //代驾次数
		    driveCountView.setText("代驾："+currentDriver.driveCount+"次");
		    //评分
		    driverRatingBar.setRating(Float.valueOf(currentDriver.rating));
		    //籍贯
		    hometownView.setText("籍贯："+currentDriver.hometown);
			//设置点击监听
			callButton.setOnClickListener(this);
		}
		
		// 设置地图
		app = (EDJApp) getApplication();
		app.init();

		mapTag = "driver_map";
		mapSession = AppSession.getLocationService();
		mapManager = app.getMapManager();
		mapLocateButton = (ImageView) findViewById(R.id.map_loc);
		mapLocateButton.setOnClickListener(new MapLocateClickListener(this));

		mapView = (MapView) findViewById(R.id.mapView);
		// initMapActivity binds this activity to the application's map manager before the
		// controller is taken and the map is zoomed to level 14.
		super.initMapActivity(mapManager);

		// 覆盖物重绘
		mapView.setDrawOverlayWhenZooming(true);
		mapController = mapView.getController();
		// 设置默认的地图缩放等级
		this.mapController.setZoom(14);

		SharedPreferences preferences = this.getSharedPreferences(
				"obbetor", 0);
		// -1 marks a coordinate that was never saved. When both exist, the point is rebuilt
		// through saveLastLocation, which writes the same values back, and becomes the first map
		// center.
		int lastLatitude = preferences.getInt("last_latitude", -1);
		int lastLongitude = preferences.getInt("last_longitude", -1);

		if (lastLatitude != -1 && lastLongitude != -1) {
			saveLastLocation(lastLatitude, lastLongitude);
			this.mapController.setCenter(lastGeoPoint);
		}

		// 显示司机覆盖物

		driverOverlay = new DriverMapOverlay(this);
		this.mapView.getOverlays().add(this.driverOverlay);

		final MyLocationOverlay locationOverlay = new MyLocationOverlay(this,
				mapView);
		locationOverlay.enableCompass();
		locationOverlay.enableMyLocation();
		this.mapView.getOverlays().add(locationOverlay);

		// Starts the shared location service, but fixes reach this page only after onResume
		// registers it as a listener.
		mapSession.start();
		// Init Map of package
		MKOfflineMap mOffline = new MKOfflineMap();
		mOffline.init(this.mapManager, new AppLog(this));
		// scan returns the count of offline map packages found, which is only logged.
		int size = mOffline.scan();
		this.logger.debug("导入" + size + "个离线地图包");

	}

	@Override
	protected void onDestroy() {
		// Added on every resume; the shared location service must not keep this page once closed.
		this.mapSession.removeLocationListener(this);
		this.mapManager.stop();
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stopping the map manager and clearing isForeground leaves the location listener
		// registered. Fixes therefore keep being saved to preferences while the page is hidden.
		mapManager.stop();

		this.isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.logger.debug(">>> onResume");

		this.isForeground = true;
		this.mapSession.addLocationListener(this);
		// onResume also runs after onCreate, so the listener is added and the manager is started
		// both on first show and on every return from onPause.
		if (mapManager == null) {
			mapManager = app.getMapManager();
		}

		if (mapManager != null) {
			mapManager.start();
		}
	}

}
