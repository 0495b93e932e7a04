/*
 * Shows the state of one order on a Baidu map: start and end markers, driver and car markers, a
 * planned route, the recorded trip trace, and info windows for arrival, waiting and driving.
 * updateOrder is the entry point: it merges three order sources, resets the map when the order or
 * its state changes, picks which markers to show from the state's ordinal, and then refits the
 * view through adjustVisibleSpan. While a trip is running the map either hands the order to
 * SyncOrderManager or draws the car itself; a remote config switch and the order type choose
 * between the two. Most view and overlay work is posted to a shared handler, and the padding used
 * when fitting the camera comes from the order panel's height via onHeightChanged.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.CustomerConfig;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.daijia.DaijiaOrderInfo;
import cn.obbetor.android.client.daijia.DriverInfo2;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.map.SyncOrderManager;
import cn.obbetor.android.client.map.TripTextFormatter;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;
import cn.obbetor.android.client.module.maps.AppointmentPointInfoView;
import cn.obbetor.android.client.module.maps.CarMarkerOverlay;
import cn.obbetor.android.client.module.maps.DriverListOverlay;
import cn.obbetor.android.client.module.maps.DriverMarkerOverlay;
import cn.obbetor.android.client.module.maps.OrderTraceOverlay;
import cn.obbetor.android.client.module.maps.PointMarkOverlay;
import cn.obbetor.android.client.module.maps.newmap.RoutePainter;
import cn.obbetor.android.client.module.maps.newmap.RoutePainter.RouteEtaListener;
import cn.obbetor.android.client.module.maps.newmap.navi.NaviPattern;
import cn.obbetor.android.client.module.maps.syncmap.ArrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.DrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.WaitingPointInfoView;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowScrollView;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.MapViewUtils;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单路径地图UI管理
 */
public class EDJOrderPathMapView extends EDJBaseMapView implements View.OnClickListener,
                                                                   EDJLocationView.LocationChangeListener,
                                                                   OrderFlowScrollView.OnHeightChangeListener,
                                                                   OrdersActivity.OrderPathListener {

    private static final String TAG = EDJOrderPathMapView.class.getSimpleName();

    /**
     * Shared by every instance and bound to the looper of the thread that loads this class; posts
     * from config, route and trace callbacks all run in order on that thread.
     */
    private static final android.os.Handler mHandler = new android.os.Handler(Looper.myLooper());

    public static final int MAP_MODE_1 = 1;//地图交互模式1: 不可转动和缩放

    public static final int MAP_MODE_2 = 2;//地图交互模式2: 不可转动和缩放

    public static final int MAP_MODE_3 = 3;// 地图模式3, 不可转动和缩放

    public static final int MAP_MODE_4 = 4;// 地图模式4, 可转动可缩放

    public static final int MAP_MODE_5 = 5;// 地图模式5, 可转动可缩放

    /**
     * Bottom inset for camera fitting, set from the order panel height in onHeightChanged;
     * getMapPaddingBottom raises it to minPaddingBottom when read.
     */
    private int paddingBottom = 0;

    /**
     * Whether the Driving state uses SyncOrderManager instead of local car markers; it is changed
     * only after clearAll so overlays built under the old mode do not remain.
     */
    private boolean baiduSyncEnabled = true;

    // The remote switch's last value. Each order update applies it, except that self car wash
    // orders never sync.
    private boolean baiduSyncRemoteEnabled = true;

    /**
     * Left and right inset for camera fitting, 80dp in pixels; paddingTop starts with the same
     * value.
     */
    private int paddingSide;

    private int paddingTop;

    /**
     * Floor of 380dp in pixels for the bottom inset, applied both to incoming panel heights and to
     * reads of paddingBottom.
     */
    private int minPaddingBottom;

    // 车的位置
    private DriverMarkerOverlay carMarker;

    // 订单行驶路线绘制
    private OrderTraceOverlay traceOverlay;
    /**
     * Nearby-driver markers, rebuilt on each showDrivers call.
     */
    private DriverListOverlay driverOverlay;

    private String orderId;
    private OrderState orderStatus;

    private boolean myLocationEnabled;

    /**
     * Marker for the driver heading to the pickup, while carMarker tracks the car during and after
     * the trip; the two are set and cleared separately.
     */
    private DriverMarkerOverlay driverMarker;
    /**
     * Route estimate from RouteListener; a zero value hides the arrival window.
     */
    private float etaMinutes;
    private long etaSeconds;
    /**
     * True while free waiting time remains, in which case remainingSeconds is a countdown; when
     * false it is the time already past the limit.
     */
    private boolean isWaiting;
    private long remainingSeconds;
    private long totalSeconds;
    /**
     * Distance value shown in the driving window; zero hides that window.
     */
    private float distance;
    /**
     * Filled from the trip duration passed to setDistanceAndFee and shown as the fee line; zero
     * leaves the line blank.
     */
    private long orderFee;
    private long tripDistance;

    private boolean carWashOrder = false;

    private boolean selfCarWash = false;

    /**
     * Copied from the order info or change response on each update; when false the arrival window
     * is hidden.
     */
    private boolean showTrace = true;

    private AppointmentPointInfoView appointmentView;
    private ArrivingPointInfoView arrivingView;
    private WaitingPointInfoView waitingView;
    private DrivingPointInfoView drivingView;

    private InfoWindow appointmentWindow;
    private InfoWindow arrivingWindow;
    private InfoWindow waitingWindow;
    private InfoWindow drivingWindow;
    /**
     * Set by setEndMarker from the end marker's updatePosition result so that the same updateOrder
     * call refits the whole view, then cleared.
     */
    private boolean pendingRefresh = false;

    private PointMarkOverlay startMarker;
    private PointMarkOverlay endMarker;
    private RoutePainter routePainter;
    private RouteListener routeListener;

    /**
     * Last valid car position given to updateRouteMarker, used in computeBottomPadding when no car
     * marker exists in the Destination state.
     */
    private LatLng finishPosition;

    /**
     * 地图交互模式
     */
    private int mapMode = MAP_MODE_5;

    private MapListener mapListener;
    private boolean waitingTimeout;
    /**
     * True after a successful camera fit; adjustVisibleSpan skips fitting while it is set, and
     * clearing the map or a full refresh resets it.
     */
    private boolean scaled = false;
    private boolean hasExtraFee;
    /**
     * Holds the text passed as distanceText; a click on the driving window passes it to
     * openUrlWithFlag.
     */
    private String destinationId;

    public EDJOrderPathMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Converted once to pixels here so that later padding math works only in pixels.
        paddingSide = DensityUtil.dp2px(mContext, 80.0F);
        paddingTop = paddingSide;

        minPaddingBottom = DensityUtil.dp2px(mContext, 380.0F);

        // The loader's callback may run on another thread, so its result is posted to mHandler
        // before any field or overlay is touched.
        ConfigManager.getInstance().<CustomerConfig>loadWithKey(CustomerConfig.class,
                "[{\"key\":\"customer_dynamic_config\", \"subkey\":\"baidu_sync_enable\"}]",
                (result, code) -> mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (result != null) {
                            // The remote value is always kept for later updates, but the active
                            // mode is switched only when it differs, after clearing overlays drawn
                            // under the old mode.
                            baiduSyncRemoteEnabled = result.enabled;
                            boolean newValue = result.enabled;
                            if (newValue != baiduSyncEnabled) {
                                clearAll();
                                baiduSyncEnabled = newValue;
                            }
                        }
                    }
                }));

    }

    /**
     * Returns null when no start marker exists, which computeBottomPadding and adjustVisibleSpan
     * treat as no point.
     */
    private LatLng getStartPosition() {
        if (this.startMarker != null) {
            return this.startMarker.getPosition2();
        }
        return null;
    }

    private LatLng getEndPosition() {
        if (this.endMarker != null) {
            return this.endMarker.getPosition2();
        }
        return null;
    }

    private boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Clears the flag too, so a later updateMyLocation call keeps the location layer off until
     * updateOrder enables it again.
     */
    private void hideMyLocation() {
        myLocationEnabled = false;
        baiduMap.setMyLocationEnabled(false);
    }

    private void ensureBaiduMap() {
        if (baiduMap == null) {
            baiduMap = getBaiduMap();
        }
        if (baiduMap == null) {
            return;
        }
    }

    /**
     * 初始化地图
     */
    @Override
    protected void setupMap() {
        // The base setup is assumed to set baiduMap before it is configured here.
        super.setupMap();

        // Normal mode with direction shown and the default location icon.
        MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL , true , null);

        baiduMap.setMyLocationConfiguration(locationConfiguration);
        // Restores the last saved center and zoom when one is saved, so the map does not open at
        // the default view.
        if(MapViewUtils.hasLastMapScaleLevel()) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(MapViewUtils.getLastMapCenter(), MapViewUtils.getLastMapScaleLevel());
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    @Override
    public void onClick(View v) {
        // The region button refits every marker from scratch, then tells the listener the route
        // view changed.
        if (v.getId() == R.id.btn_region_type) {
            adjustVisibleSpan(true);
            if (mapListener != null) {
                mapListener.onRouteChanged();
            }
        }
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        if (mapListener != null) {
            mapListener.onMapLoaded();
        }
    }

    /**
     * Sets the window to null after hiding it, so the next showAppointmentPoint builds a new
     * window instead of moving the old one.
     */
    public void hideAppointmentWindow() {
        if (appointmentWindow != null) {
            baiduMap.hideInfoWindow(appointmentWindow);
            appointmentWindow = null;
        }
    }

    /**
     * Dropping the reference makes the next showDrivers build a new overlay.
     */
    public void clearDriverOverlay() {
        if (driverOverlay != null) {
            driverOverlay.clear();
            driverOverlay = null;
        }
    }

    /**
     * Unlike releaseTraceOverlay this also removes the overlay as marker click listener, which
     * showOrderTraceOverlay sets again after rebuilding it.
     */
    public synchronized void clearTraceOverlay() {
        if (traceOverlay != null) {
            traceOverlay.clearOverlays();
            baiduMap.removeMarkerClickListener(traceOverlay);
            traceOverlay = null;
        }
    }

    /**
     * Sync orders are removed first, then the location layer, the overlays and windows, and last
     * every map item; clearBaiduMap also resets the scaled flag so the next fit runs.
     */
    public void resetMap() {
        SyncOrderManager.getInstance().destroyAll();
        hideMyLocation();
        clearAll();
        clearBaiduMap();
    }

    /**
     * 是否显示定位按钮
     */
    public boolean shouldShowLocationBtn() {
        // States not listed, and a null state before any order is known, return false;
        // onMapStatusChanged uses the result to decide whether to refit.
        OrderState currentOrderStatus = getOrderStatus();
        if (currentOrderStatus == null) {
            Logger.d(TAG, "showLocationBtn, getOrderStatusCode() is null");
            return false;
        }
        switch (currentOrderStatus) {
            case Accepted:
            case Waiting:
            case Driving:
            case Destination:
            case Completed:
            case Completed1:
            case Settled:
            case CanceledByUser:
            case CanceledByDriver:
            case Canceled:
            case CanceledByDriverNew:
            case NoDriverResponse:
                return true;
            default:
                return false;
        }
    }

    /**
     * Showing re-adds the existing window; hiding keeps the reference so it can be shown again,
     * unlike hideWaitingWindow.
     */
    private void setWaitingWindowVisible(boolean visible) {
        if(waitingWindow != null){
            if(visible){
                baiduMap.showInfoWindow(waitingWindow);
                baiduMap.getAllInfoWindows();
            } else{
                baiduMap.hideInfoWindow(waitingWindow);
            }
        }
    }

    private LatLng getCarPosition(){
        if (carMarker != null) {
            return carMarker.getPosition2();
        }
        return null;
    }

    private LatLng getDriverPosition(){
        if (this.driverMarker != null) {
            return this.driverMarker.getPosition2();
        }
        return null;
    }

    /**
     * An invalid position returns early and leaves any existing driver marker where it was;
     * clearing is left to clearDriverMarker.
     */
    private void updateDriverMarker(LatLng latlng){
        if (!MapViewUtils.isValidLatLng(latlng)) {
            return;
        }

        if (this.driverMarker == null) {
            this.driverMarker = new DriverMarkerOverlay(this.baiduMap);
        }
        this.driverMarker.setPosition(latlng);
    }

    /**
     * The overlay is created lazily inside the posted runnable so that it and the click-listener
     * post in showOrderTraceOverlay run in order on the same thread.
     */
    private void updateTraceOverlay(EDJOrderTraceInfo orderTrace , final String destination) {
        Logger.i("trace", "updateTraceOverlay: " + orderTrace);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (traceOverlay == null) {
                    traceOverlay = new OrderTraceOverlay(baiduMap);
                }
                traceOverlay.updateOrderTrace(orderTrace, destination);
            }
        });

    }

    /**
     * Only a null trace stops the rebuild; a trace that needs no update is logged and then drawn
     * anyway.
     */
    public void showOrderTraceOverlay(EDJOrderTraceInfo orderTrace , String destination) {
        Logger.i("trace", "showOrderTraceOverlay:" + orderTrace);

        if (orderTrace != null && !orderTrace.needUpdateTrace()) {
            Logger.i("trace", "!orderTrace.needUpdateTrace(), return");
        }

        try {
            if (orderTrace == null) {
                Logger.i("trace", "showOrderTraceOverlay: orderTrace == null return ");
                return;
            }
            // Clearing first drops the old overlay and its click listener; the next post then
            // creates a fresh overlay before the following post registers it as listener.
            clearTraceOverlay();
            updateTraceOverlay(orderTrace , destination);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    baiduMap.setOnMarkerClickListener(traceOverlay);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void destroyMap() {
        super.destroyMap();
        resetMap();
    }

    /**
     * Builds the appointment view once and the window once; later calls only move the window,
     * offset 10dp above the point.
     */
    public void showAppointmentPoint(final LatLng driverLatLng) {
        mHandler.post(new Runnable() {
            public void run() {
                if (appointmentView == null) {
                    appointmentView = new AppointmentPointInfoView(getContext());
                    appointmentView.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                appointmentView.setExpanded(true);
                appointmentView.updateView();

                // Without a map no window is made, and a later call will try again.
                if (appointmentWindow == null && baiduMap != null) {
                    appointmentWindow = new InfoWindow(appointmentView, driverLatLng,
                            -DensityUtil.dp2px(getContext(), 10.0F));
                    baiduMap.showInfoWindow(appointmentWindow);
                } else if (appointmentWindow != null) {
                    appointmentWindow.setPosition(driverLatLng);
                }
            }
        });
    }

    /**
     * Same show and hide pattern as setWaitingWindowVisible, keeping the window for later reuse.
     */
    private void setArrivingWindowVisible(boolean visible) {
        if(arrivingWindow != null){
            if(visible){
                baiduMap.showInfoWindow(arrivingWindow);
            } else{
                baiduMap.hideInfoWindow(arrivingWindow);
            }
        }
    }

    private void hideArrivingWindow() {
        if (arrivingWindow != null) {
            baiduMap.hideInfoWindow(arrivingWindow);
            arrivingWindow = null;
        }
    }

    /**
     * Posted because RouteListener calls it from the route search callback; all reads of the eta
     * fields happen on the handler thread.
     */
    private void updateArrivingView() {
        mHandler.post(new Runnable() {
            public void run() {
                if (!isShowTrace()) {
                    hideArrivingWindow();
                    return;
                }

                if (etaMinutes == 0) {
                    hideArrivingWindow();
                    return;
                }

                // Floors the arrival time at one minute, so a route of 25 seconds is shown as 60.
                if (etaSeconds < 60) {
                    etaSeconds = 60;
                }

                if (arrivingView == null) {
                    arrivingView = new ArrivingPointInfoView(mContext);
                    arrivingView.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                arrivingView.setDistance(TripTextFormatter.INSTANCE.formatDistanceToUser(etaMinutes))
                            .setArrivalTime(TripTextFormatter.INSTANCE.formatArrivalEta(etaSeconds)).refresh();

                // The window is created only once a driver marker exists; until then the view is
                // filled but not shown.
                if (arrivingWindow == null) {
                    LatLng driverPosition = getDriverPosition();
                    if (driverPosition != null) {
                        arrivingWindow = new InfoWindow(arrivingView, driverPosition ,
                                -DensityUtil.dp2px(mContext, 0.0F));
                        baiduMap.showInfoWindow(arrivingWindow);
                    }
                }

                LatLng driverPos = getDriverPosition();
                if (driverPos != null) {
                    arrivingWindow.setPosition(driverPos);
                }
            }
        });
    }

    private boolean isSelfCarWash() {
        return selfCarWash;
    }

    private boolean isShowTrace() {
        return showTrace;
    }

    private boolean isCarWashOrder() {
        return carWashOrder;
    }

    /**
     * The title comes from whether free waiting time remains, the description from the order type,
     * and the timer line shows a countdown while waiting and overtime after.
     */
    private void showWaitingView() {
        mHandler.post(new Runnable() {
            public void run() {
                if (waitingView == null) {
                    waitingView = new WaitingPointInfoView(mContext);
                    waitingView.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                waitingView.setTitle(TripTextFormatter.INSTANCE.formatWaitingState(!waitingTimeout).toString());
                // Self car wash leaves the description empty; other car wash orders show the
                // distance while free time remains and the timer state after it runs out.
                if (isSelfCarWash()) {
                    waitingView.setDescription("");
                } else if (isCarWashOrder()) {
                    if (waitingTimeout) {
                        waitingView.setDescription(TripTextFormatter.INSTANCE.formatTimerState(isWaiting).toString());
                    } else {
                        waitingView.setDescription(TripTextFormatter.INSTANCE.formatDistanceToUser(etaMinutes).toString());
                    }
                } else {
                    waitingView.setDescription(TripTextFormatter.INSTANCE.formatTimerState(isWaiting).toString());
                }

                if (isWaiting) {
                    waitingView.setCountdown(TripTextFormatter.INSTANCE.formatTimer(true, remainingSeconds).toString());
                } else {
                    waitingView.setOvertime(TripTextFormatter.INSTANCE.formatTimer(false, remainingSeconds).toString());
                }
                waitingView.refresh();

                // The progress bar is updated only while free time remains, so once overtime
                // starts it keeps its last value.
                if (isWaiting) {
                    updateWaitingView();
                }

                // Uses the driver marker's position, so showing the window needs
                // updateDriverMarker to have run with a valid position first.
                if (waitingWindow == null) {
                    if (getDriverPosition() != null) {
                        waitingWindow = new InfoWindow(waitingView, getDriverPosition(),
                                -DensityUtil.dp2px(mContext, 10.0F));
                        baiduMap.showInfoWindow(waitingWindow);
                    }
                }

                LatLng driverPos = getDriverPosition();
                if (driverPos != null) {
                    waitingWindow.setPosition(driverPos);
                }
            }
        });
    }

    private void hideWaitingWindow() {
        if (waitingWindow != null) {
            baiduMap.hideInfoWindow(waitingWindow);
            waitingWindow = null;
        }
    }

    /**
     * Takes the totals from startWaitingCountdown; does nothing before the waiting view exists.
     */
    private void updateWaitingView() {
        if (waitingView == null) {
            return;
        }
        waitingView.updateProgress(totalSeconds , remainingSeconds);
    }

    /**
     * Runs on the caller's thread, unlike the arrival and waiting views, which post their work.
     */
    private void updateDrivingView(LatLng driverLatLng) {
        if (!MapViewUtils.isValidLatLng(driverLatLng)) {
            return;
        }

        // A zero distance means no driving info, so the window is dropped and a later call builds
        // a new one.
        if (distance == 0) {
            // 隐藏并释放窗口对象
            hideDrivingWindow();
            return;
        }

        if (drivingView == null) {
            drivingView = new DrivingPointInfoView(mContext);
            drivingView.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Added only when the view is first built; the click reads destinationId at click
            // time, so later setDistance calls change where it opens.
            drivingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = destinationId;
                    AppGlobals.orderApi.openUrlWithFlag(url, false);
                }
            });
        }

        // Zero mileage or fee leaves that line blank, so setDistanceInfo, which zeroes both, shows
        // only the distance.
        drivingView
                .setMileage((tripDistance == 0) ? "" : TripTextFormatter.INSTANCE.formatMileage(tripDistance))
                .setFee((orderFee == 0) ? "" : TripTextFormatter.INSTANCE.formatDistance(orderFee))
                .setDistance(TripTextFormatter.INSTANCE.formatDistanceToDestination(distance))
                .refresh();

        if (drivingWindow == null && driverLatLng != null) {
            drivingWindow = new InfoWindow(drivingView, driverLatLng,
                    -DensityUtil.dp2px(mContext, 10.0F));
            baiduMap.showInfoWindow(drivingWindow);
        }

        drivingWindow.setPosition(driverLatLng);
    }

    private void hideDrivingWindow() {
        if (drivingWindow != null) {
            baiduMap.hideInfoWindow(drivingWindow);
            drivingWindow = null;
        }
    }

    /**
     * 控制地图交互模式
     */
    public void setMapMode(int mapTrackingMode) {
        // Setting the current mode again does nothing; any other value first resets the map,
        // dropping all markers and sync orders.
        if (mapTrackingMode == this.mapMode) {
            return;
        } else {
            this.resetMap();
            this.mapMode = mapTrackingMode;
            switch (mapTrackingMode) {
            // Modes 1 and 2 fall through into mode 3, so they end the same way: the map view
            // disabled and my location hidden.
            case MAP_MODE_1:
            case MAP_MODE_2:
                this.mapView.setEnabled(true);
                this.hideMyLocation();
                // 继续执行模式3的设置
            case MAP_MODE_3:
                this.mapView.setEnabled(false);
                this.hideMyLocation();
                break;
            // Mode 4 is the only mode that leaves the my-location layer as it was.
            case MAP_MODE_4:
                this.mapView.setEnabled(true);
                break;
            case MAP_MODE_5:
                this.mapView.setEnabled(true);
                this.hideMyLocation();
                break;
            default:
                break;
            }

        }
    }

    /**
     * Removes overlays and windows one by one but, unlike resetMap, leaves SyncOrderManager orders
     * and other map items in place; used when the sync mode changes.
     */
    private void clearAll() {
        releaseTraceOverlay();
        clearEndMarker();
        clearStartMarker();
        clearDriverMarker();
        clearCarMarker();
        clearRoutePainter();

        hideArrivingWindow();
        hideWaitingWindow();
        hideDrivingWindow();

        clearDriverOverlay();
        hideAppointmentWindow();
    }

    private void removeOrder(String orderId) {
        SyncOrderManager.getInstance().removeOrder(orderId);
    }

    /**
     * Resetting scaled here lets the next adjustVisibleSpan fit again after everything is removed.
     */
    private void clearBaiduMap() {
        if (baiduMap != null) {
            baiduMap.clear();
            this.scaled = false;
        }
    }

    private void clearRoutePainter() {
        if (routePainter != null) {
            routePainter.destroy();
            routePainter = null;
        }
    }

    private void clearCarMarker() {
        if (carMarker != null) {
            carMarker.clearOverlays();
            carMarker = null;
        }
    }

    /**
     * Also records the point as finishPosition; an invalid point leaves both the car marker and
     * finishPosition unchanged.
     */
    private void updateRouteMarker(LatLng latlng) {
        if (!MapViewUtils.isValidLatLng(latlng)) {
            return;
        }
        finishPosition = latlng;
        if (carMarker == null) {
            carMarker = new DriverMarkerOverlay(baiduMap);
        }
        carMarker.setPosition(latlng);
    }

    private void clearDriverMarker() {
        if (driverMarker != null) {
            driverMarker.clearOverlays();
            driverMarker = null;
        }
    }

    private void clearEndMarker() {
        if (endMarker != null) {
            endMarker.clearOverlays();
            endMarker = null;
        }
    }

    private void clearStartMarker() {
        if (startMarker != null) {
            startMarker.clearOverlays();
            startMarker = null;
        }
    }

    /**
     * Does not remove the marker click listener; clearTraceOverlay does both.
     */
    private void releaseTraceOverlay() {
        if (traceOverlay != null) {
            traceOverlay.clearOverlays();
            traceOverlay = null;
        }
    }


    /**
     * After the base move the map is made interactive and both tool buttons are hidden; the region
     * button's click listener is set here so onClick can handle it later.
     */
    @Override
    public void moveToCurrentLocation() {
        super.moveToCurrentLocation();
        mapView.setEnabled(true);
        relocationButton.setVisibility(View.GONE);
        regionTypeButton.setVisibility(View.GONE);
        regionTypeButton.setOnClickListener(this);
        this.alignToolsLeft();
    }


    private boolean isBaiduSyncEnabled() {
        return baiduSyncEnabled;
    }

    private String getOrderIds() {
        return orderId;
    }

    private OrderState getOrderStatus() {
        return orderStatus;
    }

    /**
     * Clamps the stored field itself, so after one read paddingBottom stays at least
     * minPaddingBottom.
     */
    public int getMapPaddingBottom() {
        // 确保最小的距离底部距离
        if (paddingBottom < minPaddingBottom) {
            paddingBottom = minPaddingBottom;
        }

        return paddingBottom;
    }

    /**
     * Estimates space below the lower of the car and end marker: 60dp for the car, plus 32dp for
     * the end marker when the car is not south of it. Example: car north of the end gives
     * 60+32=92dp, otherwise 60+5=65dp; with sync in Driving the end part is 25dp, giving 85dp. An
     * extra fee adds 25dp. States other than the four listed always get 65dp plus any fee part.
     */
    private int computeBottomPadding(OrderState orderStatus) {
        int maxYCarMarker = DensityUtil.dp2px(mContext, 60.0F);
        int maxYEndMarker = DensityUtil.dp2px(mContext, 32.0F);

        LatLng positionCar = null;
        LatLng positionEndMarker = null;

        switch (orderStatus) {
            case Accepted:
            case Waiting:
                positionCar = getDriverPosition();
                positionEndMarker = getStartPosition();
                break;
            case Driving:
                if (this.isBaiduSyncEnabled()) {
                    // With sync on, the car position comes from the sync manager rather than a
                    // local marker.
                    positionCar = SyncOrderManager.getInstance().getOrderLocation(getOrderIds());
                    maxYEndMarker = DensityUtil.dp2px(mContext, 25.0F);
                } else {
                    positionCar = getCarPosition();
                }
                positionEndMarker = getEndPosition();
                break;
            case Destination:
                positionCar = getCarPosition();
                if (positionCar == null) {
                    positionCar = finishPosition;
                }
                positionEndMarker = getEndPosition();
                break;

            default:
                break;
        }

        int paddingBottom = 0;

        if (positionCar != null && positionEndMarker != null) {
            // Latitude grows northward, so a car at or above the end marker leaves the end marker
            // lower on screen and needing the larger gap.
            if (positionCar.latitude >= positionEndMarker.latitude) {
                paddingBottom = maxYCarMarker + maxYEndMarker;
            } else {
                paddingBottom = maxYCarMarker + DensityUtil.dp2px(mContext, 5.0F);
            }
        } else {
            paddingBottom = maxYCarMarker + DensityUtil.dp2px(mContext, 5.0F);
        }

        if (hasExtraFee) {
            paddingBottom += DensityUtil.dp2px(mContext, 25.0F);
        }

        return paddingBottom;
    }

    /**
     * Turns the panel height into the bottom camera inset, first raised to minPaddingBottom. With
     * equal dp and px, map height 500, panel 400 and bottom part 65: diff is 465-500=-35, too
     * small to change, so 400 is used. With map height 450: diff 15, so height drops by 50+15 to
     * 335. With map height 800: diff -335, over 110+200, so 200 is added giving 600.
     */
    @Override
    public void onHeightChanged(int height) {

        if (height < minPaddingBottom) {
            height = minPaddingBottom;
        }

        OrderState orderStatus = getOrderStatus();
        if (orderStatus != null) {
            int bottomPadding = computeBottomPadding(orderStatus);
            int mapHeight = this.getMeasuredHeight();
            if (mapHeight > 0) {
                int diff = (bottomPadding + height) - mapHeight;
                if (diff >= 0) {
                    // The result can go below minPaddingBottom here; getMapPaddingBottom raises it
                    // again when read.
                    height -= Math.max(0, DensityUtil.dp2px(mContext, 50.0F) + diff);
                } else if ((-diff) > (DensityUtil.dp2px(mContext, 110.0F) + 200)) {
                    height += 200;
                }
            }
        }

        // Refits with a full refresh only when the inset actually changed, so repeated equal
        // heights cause no camera moves.
        if (height != paddingBottom) {
            paddingBottom = height;

            adjustVisibleSpan(true);
        }
    }

    // 更新司机位置
    public synchronized void showDrivers(final List<DriverInfo> drivers) {
        // postRunnable comes from the base view; because the overlay is always cleared first, each
        // call builds a fresh overlay, and a null or empty list leaves none.
        postRunnable(new Runnable() {

            @Override
            public void run() {
                clearDriverOverlay();
                if (drivers != null && drivers.size() > 0) {
                    if (driverOverlay == null) {
                        driverOverlay = new DriverListOverlay(mContext, baiduMap);
                    }

                    driverOverlay.setDrivers(drivers);
                }
            }

        });
    }


    /**
     * A null id never counts as a change, so an update that cannot find an id does not reset the
     * map.
     */
    private boolean isOrderChanged(String orderId, OrderState orderStatus) {
        if (orderId == null) {
            return false;
        }

        return !orderId.equals(getOrderIds()) || orderStatus != getOrderStatus();
    }

    private boolean isOrderIdChanged(String orderId) {
        if (orderId == null) {
            return false;
        }
        return !orderId.equals(getOrderIds());
    }

    /**
     * Merges three sources in order: orderInfo, then the change response, which overwrites the
     * fields both give, then orderInfo and orderListItem filling only what is still missing. The
     * merged state and id decide whether to reset the map, and the state's ordinal picks which
     * markers, windows and sync calls run.
     */
    public void updateOrder(ChangeInfoResponse result, DaijiaOrderInfo orderInfo, DriverInfo2 driverInfo,
            OrderListItem orderListItem) {
        OrderState orderStatus = null;
        String orderId = null;
        String driverId = null;
        Coordinate orderStart = null;
        Coordinate orderEnd = null;
        Coordinate driverLocation = null;
        LatLng position = null;
        Coordinate calculateLocation = null;

        float distance = 0;

        String url = null;

        boolean isNavigating = false;
        OrderType orderType = null;

        long tripDistance = 0;
        long tripDuration = 0;

        NaviPattern routeMode = null;


        // 通过订单信息获取订单状态
        if (orderInfo != null) {
            orderStatus = orderInfo.getOrderStateEnum();

            // 如果status不一致，便取较新的值
            OrderState changeOrderStatus = (result != null) ? result.getOrderState() : null;
            // Used only when both states fall in the Accepted to Settled code range; a higher code
            // from the change response then replaces the order info state, so the state does not
            // move back. Without orderInfo, the response state is not read at all and
            // orderListItem supplies it.
            if (result != null
                    && changeOrderStatus.getCode() >= OrderState.Accepted.getCode() && changeOrderStatus.getCode() <= OrderState.Settled
                    .getCode() && orderStatus.getCode() >= OrderState.Accepted.getCode() && orderStatus.getCode() <= OrderState.Settled.getCode()) {
                if (changeOrderStatus.getCode() > orderStatus.getCode()) {
                    orderStatus = changeOrderStatus;
                }
            }

            isNavigating = orderInfo.isNavigating();
            orderType = orderInfo.getBookingTypeEnum();

            tripDistance = orderInfo.driverMileage;
            tripDuration = orderInfo.driverMinute;

            showTrace = orderInfo.isShowTrace();
        }

        if (result != null) {
            orderId = result.orderId;
            driverId = result.driverId;
            driverLocation = result.currentPos;
            orderStart = result.startPos;
            orderEnd = result.endPos;
            calculateLocation = result.acceptPos;
            if (driverLocation != null) {
                position = driverLocation.toLatLng();
            }
            distance = result.getDistance();
            url = result.getDistanceText();
            routeMode = result.getRouteMode();
            // Navigation counts as on if either orderInfo or the response says so.
            if (!isNavigating) {
                isNavigating = result.isNavigating();
            }
            orderType = result.getChannelType();


            tripDuration = result.driverMinute;
            tripDistance = result.driverMileage;

            showTrace = result.isShowTrace();
        }

        if (orderStatus == null && orderInfo != null) {
            orderStatus = orderInfo.getOrderStateEnum();
        }

        if (TextUtils.isEmpty(orderId) && orderInfo != null) {
            orderId = orderInfo.orderId;
        }

        if (TextUtils.isEmpty(driverId) && driverInfo != null) {
            driverId = driverInfo.driverId;
        }

        if (orderStart == null && orderInfo != null) {
            orderStart = orderInfo.startPos;
        }

        if (orderEnd == null && orderInfo != null) {
            orderEnd = orderInfo.endPos;
        }

        if (calculateLocation == null && orderInfo != null) {
            calculateLocation = orderInfo.acceptPos;
        }

        // When no positive distance came from the response, the order fee total is used as the
        // distance value instead.
        if (distance <= 0 && orderInfo != null && orderInfo.getOrderFee() != null) {
            distance = orderInfo.getOrderFee().getFeeAmount("total");
        }

        if (orderStatus == null && orderListItem != null) {
            orderStatus = orderListItem.getOrderState();
        }

        if (orderId == null && orderListItem != null) {
            orderId = orderListItem.orderId;
        }

        if (driverId == null && orderListItem != null) {
            driverId = orderListItem.driverId;
        }

        if (orderStart == null && orderListItem != null) {
            orderStart = new Coordinate(orderListItem.startLat, orderListItem.startLng, orderListItem.startAddress);
        }

        // An existing start coordinate with an empty name takes the list item's start address.
        if (orderStart != null && TextUtils.isEmpty(orderStart.name) && orderListItem != null) {
            orderStart.name = orderListItem.startAddress;
        }

        if (orderEnd == null && orderListItem != null) {
            orderEnd = new Coordinate(orderListItem.endLat, orderListItem.endLng);
        }
        if (orderEnd != null && TextUtils.isEmpty(orderEnd.name) && orderListItem != null) {
            orderEnd.name = orderListItem.endAddress;
        }

        // Without an accept position the start point is used, so updateTraceOnServer always gets a
        // non-null third pair.
        if (calculateLocation == null) {
            calculateLocation = orderStart;
        }
        if (routeMode == null) {
            routeMode = NaviPattern.WALKING;
        }

        // 更新订单和状态
        boolean isOrderIdChanged = isOrderIdChanged(orderId);
        // Compared before the new id and state are stored; the fields are then updated even when
        // the id is empty and the method returns.
        boolean isOrderChanged = isOrderChanged(orderId, orderStatus);
        if (isOrderChanged) {
            this.resetMap();
        }

        this.orderId = orderId;
        this.orderStatus = orderStatus;

        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        if (orderStart == null) {
            return;
        }

        // A missing end becomes a 0,0 coordinate so the later lat, lng and name reads do not fail;
        // whether it is drawn is up to isValidLatLng in setEndMarker.
        if (orderEnd == null) {
            orderEnd = new Coordinate(0.0 , 0.0);
        }


        // Both car wash types count as self car wash; TimeCombo is a car wash order without that
        // flag, which changes the waiting texts and how distance and fee are shown.
        if (orderType == OrderType.SelfChoseWashCar || orderType == OrderType.WashCarOne) {
            this.carWashOrder = true;
            this.selfCarWash = true;
        } else if (orderType == OrderType.TimeCombo) {
            this.carWashOrder = true;
            this.selfCarWash = false;
        } else {
            this.carWashOrder = false;
            this.selfCarWash = false;
        }

        // Recomputed on every update: self car wash orders never sync, other orders follow the
        // remote switch. As in the config callback, a change of mode first clears the overlays
        // built under the old one.
        boolean syncEnabled;
        if (orderType == OrderType.SelfChoseWashCar || orderType == OrderType.WashCarOne) {
            syncEnabled = false;
        } else {
            syncEnabled = baiduSyncRemoteEnabled;
        }
        if (syncEnabled != baiduSyncEnabled) {
            clearAll();
            baiduSyncEnabled = syncEnabled;
        }

        boolean showStartMarker;
        boolean showEndMaker = true;
        boolean showMyLocation;

        boolean showCarMarker;

        boolean showDriverMarker;

        boolean updateMapScale;

        try {

            // 按订单状态的序号区分
            switch (orderStatus.ordinal()) {

                case 5:
                    // Plans a route from the driver's current position to the order start with the
                    // response's travel mode, or walking when none was given.
                    updateRoutePlanLine(orderId, position, orderStart, routeMode);

                    showStartMarker = true;
                    showEndMaker = false;
                    showMyLocation = true;
                    showCarMarker = false;
                    showDriverMarker = true;
                    updateMapScale = true;
                    break;

                case 6:
                    updateWaitingOrder(orderInfo);

                    showStartMarker = true;
                    showEndMaker = false;
                    showMyLocation = true;
                    showCarMarker = false;
                    showDriverMarker = true;
                    updateMapScale = true;
                    break;

                case 7:
                    showMyLocation = false;
                    showDriverMarker = false;

                    // While navigating, the sync order is dropped and the car marker is shown from
                    // the current position, without refitting.
                    if (isNavigating) {
                        //导航中时移除同步订单
                        this.removeOrder(orderId);

                        showStartMarker = false;
                        showCarMarker = true;
                        updateMapScale = false;
                        break;
                    }

                    // With sync on, non-self-wash orders are registered with SyncOrderManager and
                    // also get distance and end point stored, with remaining mileage and time for
                    // TimeCombo; no local start or car marker is drawn then.
                    if (this.isBaiduSyncEnabled()) {
                        if (isSelfCarWash()) {
                            SyncOrderManager.getInstance().removeOrder(orderId);
                            setDistanceAndFee(distance, url, tripDistance, tripDuration, getCarPosition());
                        } else {
                            updateTraceOnServer(isOrderIdChanged, orderType, orderStatus, orderId, driverId, orderStart.lat,
                                    orderStart.lng, orderEnd.lat, orderEnd.lng, calculateLocation.lat, calculateLocation.lng, orderStart.name, orderEnd.name);

                            // 保存路由消息
                            if (orderType == OrderType.TimeCombo) {
                                saveRouteInfoWithTimes(orderId, distance, url, tripDistance, tripDuration, orderEnd);
                            } else {
                                saveRouteInfo(orderId, distance, url, orderEnd);
                            }
                        }
                        showStartMarker = false;
                        showCarMarker = false;
                    } else {
                        SyncOrderManager.getInstance().removeOrder(orderId);

                        if (isSelfCarWash()) {
                            setDistanceAndFee(distance, url, tripDistance, tripDuration, getCarPosition());
                            showStartMarker = true;
                        } else if (orderType != OrderType.TimeCombo) {
                            setDistanceInfo(distance, url, getCarPosition());
                            showStartMarker = false;
                        } else {
                            setDistanceAndFee(distance, url, tripDistance, tripDuration, getCarPosition());
                            showStartMarker = true;
                        }
                        showCarMarker = true;
                    }
                    updateMapScale = true;
                    break;

                case 8:
                    showMyLocation = false;
                    if (!isSelfCarWash() && orderType != OrderType.TimeCombo) {
                        setDistanceInfo(distance, url, getCarPosition());
                    } else {
                        setDistanceAndFee(distance, url, tripDistance, tripDuration, getCarPosition());
                    }
                    // Loads the recorded trace and moves the car marker and driving window to its
                    // finish point.
                    loadOrderTrace(orderId, true);

                    showCarMarker = true;
                    updateMapScale = false;
                    showStartMarker = true;
                    showDriverMarker = false;
                    break;

                case 10:
                case 11:
                case 14:
                case 15:
                    showMyLocation = false;
                    // TimeCombo orders hide the end marker in these states.
                    showEndMaker = !(orderType == OrderType.TimeCombo);
                    loadOrderTrace(orderId, false);

                    showCarMarker = false;
                    updateMapScale = false;
                    showStartMarker = true;
                    showDriverMarker = false;
                    break;

                default:
                    showMyLocation = false;
                    loadOrderTrace(orderId, false);

                    showCarMarker = false;
                    updateMapScale = false;
                    showStartMarker = true;
                    showDriverMarker = false;
                    break;
            }

            // 设置起点终点位置
            setStartMarker(showStartMarker ? orderStart.toLatLng() : null, orderStart.name);
            setEndMarker(orderType, showEndMaker ? orderEnd.toLatLng() : null, orderEnd.name);

            // 设置我的位置
            myLocationEnabled = showMyLocation;
            // Passing null makes updateMyLocation use the app's current address when the layer is
            // enabled.
            updateMyLocation((MyLocationData)null);

            // 设置司机的位置
            updateDriverMarker(showDriverMarker ? position : null);

            // 设置路径
            updateRouteMarker(showCarMarker ? position : null);

            // 刷新轨迹和路径
            boolean refreshAll = isOrderChanged || pendingRefresh;

            if (refreshAll || updateMapScale) {
                adjustVisibleSpan(refreshAll);
            }
            pendingRefresh = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works only for orders in Waiting; called from updateOrder and also usable on its own, in
     * which case it resets the map itself when the order changed.
     */
    public void updateWaitingOrder(DaijiaOrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        OrderState orderStatus = orderInfo.getOrderStateEnum();
        if (orderStatus != OrderState.Waiting) {
            return;
        }
        boolean isOrderChanged = isOrderChanged(orderInfo.orderId, orderStatus);
        if (isOrderChanged) {
            resetMap();
        }

        boolean waitingTimeout = !orderInfo.isFreeWaiting();

        DaijiaOrderInfo.WaitInfo waitInfo = orderInfo.getWaitInfo();
        if (waitInfo != null) {
            long startTime = waitInfo.getArriveTime();
            // An arrival time below 100 returns without starting the countdown or showing the
            // waiting window.
            if (startTime < 100) {
                return;
            }

            long timeout = waitInfo.getTotalFreeWaitTime();
            // Elapsed seconds are added to the arrival time before the countdown is computed
            // against the current clock.
            startWaitingCountdown(waitingTimeout, startTime + orderInfo.getElapsedSeconds(), timeout);
        }
    }

    /**
     * Turns the layer on or off from myLocationEnabled; when on and no data is given, the app's
     * current address is used, and without one the layer stays on with no new data.
     */
    public void updateMyLocation(MyLocationData myLocation) {
        boolean visible = isMyLocationEnabled();
        baiduMap.setMyLocationEnabled(visible);
        if (visible) {
            if (myLocation == null) {
                AddressInfo2 addr = AppGlobals.priceApi.getCurrentAddress();
                if (addr == null) {
                    return;
                }
                MyLocationData locData = new MyLocationData.Builder().direction(addr.direction).latitude(addr.latitude)
                        .longitude(addr.longitude).build();
                baiduMap.setMyLocationData(locData);
            }else{
                MyLocationData locData = new MyLocationData.Builder().direction(myLocation.direction).latitude(myLocation.latitude)
                        .longitude(myLocation.longitude).build();
                baiduMap.setMyLocationData(locData);
            }
        }
    }

    // 是否等待倒计时
    private void startWaitingCountdown(boolean waitingTimeout,
                                       long startTime,
                                       long totalTimeout) {
        this.waitingTimeout = waitingTimeout;
        this.totalSeconds = totalTimeout;

        // Time since start is current epoch seconds minus startTime. Example: total 600 and 200
        // seconds gone gives 400 remaining, still waiting; 700 seconds gone gives -100, so 100
        // overtime seconds with isWaiting false.
        long remains = totalSeconds - (System.currentTimeMillis() / 1000L - startTime);
        boolean isWaiting = remains > 0;
        this.remainingSeconds = Math.abs(remains);
        this.isWaiting = isWaiting;

        this.showWaitingView();
    }

    /**
     * Fits the camera to the order's points unless a fit already happened. A full refresh resets
     * both flags. Otherwise each call counts, and the fifth one clears scaled. Example: after a
     * fit the count is 1; three plain calls return early, and the next one reaches 5, resets and
     * fits again.
     */
    public void adjustVisibleSpan(boolean showAll) {
        Logger.d(TAG, "adjustVisibleSpan 1 = " + showAll);
        if (showAll) {
            scaled = false;
            adjustCount = 0;
        }
        if (++adjustCount >= 5) {
            adjustCount = 0;
            scaled = false;
        }

        if (this.scaled) {
            Logger.d(TAG, "updateOrderMapScal, mScaled is true");
            return;
        }

        OrderState orderStatus = getOrderStatus();

        if (orderStatus == null) {
            Logger.d(TAG, "updateOrderMapScal, getOrderStatusCode() is null");
            return;
        } else {
            Logger.d(TAG, "updateOrderMapScal");
        }

        List<LatLng> points = new ArrayList<>();

        boolean isBaiduSyncEnabled = false;
        // The labelled block lets Accepted and Waiting stop after adding the driver and start
        // point, skipping the shared marker and trace points below.
        collect:
        {
            switch (orderStatus) {
                case Accepted:
                case Waiting:
                    LatLng driverLocation = getDriverPosition();
                    if (MapViewUtils.isValidLatLng(driverLocation)) {
                        points.add(driverLocation);
                    }

                    if (startMarker != null) {
                        LatLng startPosition = this.startMarker.getPosition2();
                        if (MapViewUtils.isValidLatLng(startPosition)) {
                            points.add(startPosition);
                        }
                    }
                    // 仅包含司机和起点
                    break collect;

                case Driving:

                    isBaiduSyncEnabled = isBaiduSyncEnabled();
                    if (isBaiduSyncEnabled) {
                        String orderIds = getOrderIds();
                        // When the sync manager already has the order, it does the fitting with
                        // these paddings and this method returns without zooming or setting
                        // scaled.
                        if (SyncOrderManager.getInstance().hasOrder(orderIds)) {
                            SyncOrderManager.getInstance().updateRoute(orderIds,
                                    paddingSide,
                                    computeBottomPadding(orderStatus),
                                    paddingTop,
                                    getMapPaddingBottom());
                            if (showAll) {
                                SyncOrderManager.getInstance().resetOrder(getOrderIds());
                            }
                            return;
                        }
                    }

                    // Reached with sync off, or with sync on but the order not yet registered; in
                    // the second case the points are collected but no zoom follows because the
                    // local flag stays true.
                    LatLng carPosition = getCarPosition();
                    if (MapViewUtils.isValidLatLng(carPosition)) {
                        points.add(carPosition);
                    }
                    break;

                default:
                    break;

            }

            if (startMarker != null) {
                LatLng startMarker = this.startMarker.getPosition2();
                if (MapViewUtils.isValidLatLng(startMarker)) {
                    points.add(startMarker);
                }
            }

            if (endMarker != null) {
                LatLng endMarker = this.endMarker.getPosition2();
                if (MapViewUtils.isValidLatLng(endMarker)) {
                    points.add(endMarker);
                }
            }

            if (carMarker != null) {
                LatLng carPos = this.getCarPosition();
                if (MapViewUtils.isValidLatLng(carPos)) {
                    points.add(carPos);
                }
            }

            // The recorded trace points are added so that the whole driven path fits on screen.
            if (traceOverlay != null) {
                List<LatLng> latLngs = traceOverlay.getDriveLatLngs();
                if (latLngs != null && latLngs.size() > 0) {
                    points.addAll(latLngs);
                }
            }
        }

        Logger.d(TAG, "adjustVisibleSpan 2 = " + isBaiduSyncEnabled);

        // Only this branch sets scaled, so an empty point list or the sync case leaves later calls
        // free to try again.
        if (!isBaiduSyncEnabled && points.size() > 0) {
            int bottomPadding = getMapPaddingBottom();
            Logger.d(TAG, "paddingBottom = " + bottomPadding);
            // computeBottomPadding's result is passed in the position after paddingSide, ahead of
            // paddingTop and the panel-based bottom inset.
            int tempPaddingTop = this.computeBottomPadding(orderStatus);
            Logger.d(TAG, "paddingTop = " + tempPaddingTop);
            MapViewUtils.zoomToFitPoints(mapView, points, paddingSide, tempPaddingTop,
                    paddingTop, bottomPadding, true);
            this.scaled = true;
        }

    }

    /**
     * Counts calls since the last full refresh; reaching five forces a refit, see
     * adjustVisibleSpan.
     */
    private int adjustCount = 0;

    /**
     * Draws only when both ends are known; a missing driver position leaves any earlier route as
     * it is.
     */
    private void updateRoutePlanLine(String orderId, LatLng position, Coordinate endLocation,
                                     NaviPattern routeMode) {
        if (position != null
                && endLocation != null) {
            drawRouteByCoords(position.latitude, position.longitude, endLocation.lat, endLocation.lng, routeMode);
        }
    }

    private void drawRouteByCoords(double srcLatitude, double srcLongitude, double orderEndLatitude,
            double orderEndLongitude, NaviPattern routeMode) {
        drawRoutePlan(new LatLng(srcLatitude, srcLongitude), new LatLng(orderEndLatitude, orderEndLongitude),
                routeMode);
    }

    /**
     * Receives route results from RoutePainter, stores both values and posts an arrival window
     * update; the minute value is also used as the zero check there.
     */
    class RouteListener implements RouteEtaListener {
        @Override
        public void onRouteEta(int etaSRoute, int routeSeconds, NaviPattern routeMode) {
            etaMinutes = etaSRoute;
            etaSeconds = routeSeconds;
            updateArrivingView();
            Log.i(TAG, String.format("myRoute eta: %d, %d", etaSRoute, routeSeconds));
        }
    }

    /**
     * The painter and listener are made once and reused for later searches until clearRoutePainter
     * destroys the painter.
     */
    private void drawRoutePlan(LatLng startLatLng, LatLng endLatLng, NaviPattern routeMode) {

        if (startLatLng == null || endLatLng == null || routeMode == null) {
            return;
        }

        if (routeListener == null) {
            routeListener = new RouteListener();
        }

        if (routePainter == null) {
            routePainter = new RoutePainter(routeListener);
        }
        // OTHER uses the walking search, and any mode not listed draws nothing.
        switch (routeMode) {
        case BIKING:
            routePainter.searchBikingRoute(startLatLng, endLatLng);
            break;
        case DRIVING:
            routePainter.searchDrivingRoute(startLatLng, endLatLng);

            break;
        case ELECTRIC_BIKING:
            routePainter.searchElectricBikingRoute(startLatLng, endLatLng);
            break;
        case OTHER:
        case WALKING:
            routePainter.searchWalkingRoute(startLatLng, endLatLng);
            break;
        default:
            break;
        }
    }

    /**
     * An invalid or null location removes the start marker, which is how updateOrder hides it.
     */
    private void setStartMarker(LatLng location, String address) {


        if (!MapViewUtils.isValidLatLng(location)) {
            clearStartMarker();
            return;
        }

        if (startMarker == null) {
            startMarker = new PointMarkOverlay(baiduMap, mContext);
        }
        startMarker.setNumber(R.drawable.map_sign_up).updatePosition(location, address);
    }

    private void setEndMarker(OrderType orderType, LatLng location, String address) {
        if (!MapViewUtils.isValidLatLng(location)) {
            clearEndMarker();
            return;
        }
        if (endMarker == null) {
            endMarker = new PointMarkOverlay(baiduMap, mContext);
        }


        // Self car wash orders use the car wash icon for the end point; all others use the
        // drop-off icon.
        if (orderType == OrderType.SelfChoseWashCar || orderType == OrderType.WashCarOne) {

            pendingRefresh = endMarker.setNumber(R.drawable.map_sign_carwash).updatePosition(location, address);
        } else {
            pendingRefresh = endMarker.setNumber(R.drawable.map_sign_down).updatePosition(location, address);
        }
    }

    /**
     * Stores the distance value and text for the synced order, then the end point with its name
     * when given.
     */
    private void saveRouteInfo(String orderId, float etaMinutes, String etaText, Coordinate endPoint) {

        // 更新ETA时间
        SyncOrderManager.getInstance().updateDistance(orderId, etaMinutes, etaText);
        if (endPoint != null) {
            SyncOrderManager.getInstance().updateLocation(orderId, endPoint.toLatLng(), endPoint.name);
        }
    }

    /**
     * The TimeCombo form, which also passes the mileage and duration to the sync manager.
     */
    private void saveRouteInfoWithTimes(String orderId,
                                        float remainingMileage,
                                        String remainingMileageDesc,
                                        long timeout,
                                        long remainingTime,
                                        Coordinate endPoint) {

        // 更新剩余里程、时间信息
        SyncOrderManager.getInstance().updateEta(orderId, remainingMileage, remainingMileageDesc, timeout, remainingTime);
        if (endPoint != null) {
            SyncOrderManager.getInstance().updateLocation(orderId, endPoint.toLatLng(), endPoint.name);
        }
    }

    /**
     * Zeroes mileage and fee so the driving window shows only the distance line.
     */
    private void setDistanceInfo(float distance, String distanceText, LatLng driverLatLng) {
        this.distance = distance;
        this.destinationId = distanceText;
        this.tripDistance = 0;
        this.orderFee = 0;
        updateDrivingView(driverLatLng);
    }

    private void setDistanceAndFee(float distance,
                                   String distanceText,
                                   long tripDistance,
                                   long tripDuration,
                                   LatLng driverLatLng) {
        this.distance = distance;
        this.destinationId = distanceText;
        this.tripDistance = tripDistance;
        this.orderFee = tripDuration;
        this.updateDrivingView(driverLatLng);
    }

    /**
     * The caller passes the order start as the first coordinate pair, the order end as the second
     * and the accept position as the third, with start and end names last. A new order id first
     * removes any old entry under that id; then the order is added and the driver updated with the
     * current state.
     */
    private void updateTraceOnServer(boolean isOrderIdChanged, OrderType orderType, OrderState orderStatus, String orderId, String driverId,
                                     double driverLatitude, double driverLongitude, double orderEndLatitude, double orderEndLongitude, double orderStartLatitude,
                                     double orderStartLongitude, String startDistance, String endDistance) {

        if (isOrderIdChanged) {
            SyncOrderManager.getInstance().removeOrder(orderId);
        }

        SyncOrderManager.getInstance().addOrder(orderType, orderId, driverId, driverLatitude, driverLongitude, orderEndLatitude,
                orderEndLongitude, orderStartLatitude, orderStartLongitude, startDistance, endDistance);

        SyncOrderManager.getInstance().updateDriver(orderId, orderStatus);
    }

    /**
     * Removes the order from sync first, then fetches the trace from the server unless the overlay
     * already holds drive points, so repeated updates in these states reuse one trace.
     */
    private void loadOrderTrace(final String orderId, final boolean zoomTo) {
        SyncOrderManager.getInstance().removeOrder(orderId);

        if (traceOverlay != null && traceOverlay.hasDrivePoints()) {
            return;
        }

        OrderApi.getOrderTrajectory(orderId, 0L, new ResponseListener<OrderTraceResponse>() {
            @Override
            public void onSuccess(RequestHandle handle, OrderTraceResponse response) {
                EDJOrderTraceInfo orderTrace = new EDJOrderTraceInfo();
                orderTrace.copyTrace(response);

                updateTraceOverlay(orderTrace , "");
                // Only the first ordinal branch asks for this, moving the car marker and driving
                // window to where the trace ends.
                if(zoomTo) {
                    updateRouteMarker(orderTrace.getFinishPostion());
                    updateDrivingView(orderTrace.getFinishPostion());
                }
            }

            // Errors are ignored, so a failed request leaves the map without a trace until the
            // next update retries.
            @Override
            public void onError(RequestHandle handle, VolleyError error) {

            }
        });

    }

    /**
     * Only onRouteChanged and onMapLoaded are called from this view; the other two methods are for
     * implementers' own use.
     */
    public interface MapListener {
        Boolean isMapReady();

        void onRouteChanged();

        Boolean isFirstLoad();

        void onMapLoaded();
    }

    @Override
    public void onPathHeightChanged(int heightDp) {
        onHeightChanged(DensityUtil.dp2px(mContext, heightDp));
    }

    @Override
    public void setExtraFeeCount(int extra) {
        this.hasExtraFee = extra > 0;
    }

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public void onMapStatusChanged() {
        // Refits everything only in states where the location button is shown, so idle states do
        // not move the camera.
        if (EDJOrderPathMapView.this.shouldShowLocationBtn()) {
            adjustVisibleSpan(true);
        }
    }

}
