/*
 * Drives the home-screen map in three modes held in homeMode: Daijia (nearby drivers from
 * DriverApi), CarLife (nearby cars from ShouqiApi) and Park (park points from ParkRequestFactory
 * drawn by ParkPointOverlay and FenceOverlay). A user drag reported by the BaiduMap touch and
 * status listeners becomes a new address through applyAddress, which decides whether to start a
 * driver request; each response updates the location bubble and the marker overlays. The
 * constructor registers the @Event handlers on AppGlobals.adEventBus, and destroyMap unregisters
 * them. Much of the work is posted to main-thread handlers with delays of 200 to 800 ms. The
 * isDestroyed flag makes late network callbacks return early.
 */
package cn.obbetor.android.client.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.app.event.NearbyEvent;
import cn.obbetor.android.client.core.event.ShowPopEvent;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.home.carlife.route.RouteOverlay;
import cn.obbetor.android.client.home.driver.event.DriverBackgroundEvent;
import cn.obbetor.android.client.home.location.event.AddressFailedEvent;
import cn.obbetor.android.client.biz.address.event.LocationChangedEvent;
import cn.obbetor.android.client.home.location.event.LocationErrorEvent;
import cn.obbetor.android.client.home.location.event.LocationRetryEvent;
import cn.obbetor.android.client.home.location.event.MyLocationEvent;
import cn.obbetor.android.client.home.location.event.RouteEvent;
import cn.obbetor.android.client.home.location.event.StatusEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.home.park.event.ParkPointSelectedEvent;
import cn.obbetor.android.client.park.overlay.FenceOverlay;
import cn.obbetor.android.client.park.overlay.ParkPointOverlay;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.model.beans.BubbleInfo;
import cn.obbetor.android.client.beans.DefineLongInstance;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.beans.Size;
import cn.obbetor.android.client.module.maps.AddressOverlay;
import cn.obbetor.android.client.module.maps.CarMarkerOverlay;
import cn.obbetor.android.client.module.maps.DriverListOverlay;
import cn.obbetor.android.client.module.maps.DriverSelectListener;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderEventData;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderEvent;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.AddressInfo;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.module.shouqi.api.response.ItemListResponse;
import cn.obbetor.android.client.module.shouqi.data.DriverLocation;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.MapViewUtils;
import cn.obbetor.android.client.util.ThreadUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapLayer;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Home map on top of EDJBaseMapView, from which it inherits baiduMap, mapView, locationMarkInfo,
 * the relocation controls and driverMode. It listens for driver-marker taps, relocation clicks and
 * park-point selections, and passes user-facing results to a HomeMapCallback.
 */
public class HomeMapView extends EDJBaseMapView implements DriverSelectListener, View.OnClickListener, ParkPointOverlay.PointSelectListener {

    /**
     * Time of the last enterCarLife call. A second call within 500 ms of this time skips the
     * overlay reset.
     */
    private long lastSwitchTime = 0;
    private final String logTag = HomeMapView.class.getSimpleName();
    /**
     * Used as a distance threshold rather than a zoom level. A drag that moves the map centre by
     * less than 2, as measured by MapViewUtils.distanceBetween, only refreshes markers and does
     * not pick a new address.
     */
    private final int zoomLevel = 2;
    /**
     * Current home mode; isDaijia, isCarLife and isPark all compare against it, and most methods
     * branch or return early on it.
     */
    private PageRoute homeMode = PageRoute.Daijia;
    private HomeMapCallback listener;
    /**
     * Reusable list of the start and destination points that updateRouteBetween fits the camera
     * to; it is cleared on every call.
     */
    List<LatLng> pathPoints = new ArrayList<LatLng>();
    /**
     * Set by hideMapAndLock. Nothing in this class sets it back to false. While it is true, marker
     * updates return early and the location bubble is never made visible again.
     */
    private boolean isMapLocked = false;

    /**
     * CarLife car markers. showNearbyDrivers creates this lazily, and clearNearbyLayer clears it.
     */
    private CarMarkerOverlay driverMarkerLayer;

    /**
     * Cars returned by ShouqiApi for CarLife mode. Index 0 is treated as the closest car when the
     * bubble text is built.
     */
    private List<DriverLocation> driverList = new ArrayList<DriverLocation>();
    /**
     * Park points from the last successful requestAddressList. selectPointById and
     * setSelectedPoint rewrite the isClicked flags on these points.
     */
    private List<Point> pointList = new ArrayList<Point>();
    /**
     * Set first thing in destroyMap. The network callbacks test it so that responses arriving
     * after teardown do nothing.
     */
    private boolean isDestroyed;

    /**
     * When this is non-null, scheduleDriverRefresh draws only a copy of this driver, and
     * requestNearbyInfo sends no request.
     */
    private DriverInfo selectedDriver;
    /**
     * Order configuration that decides whether the pin follows drags off home level, whether
     * Daijia requests run, and which bubble variant updateMarkerView shows.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem orderConfig;

    /**
     * Sent with every DriverApi nearby request. The value 1 is the only one that lets
     * applySpecialOrder show special-order pickup text.
     */
    private int bookingMode;
    private SpecialOrderEventData specialOrderData;

    /**
     * Last nearby info applied. requestNearbyInfo clears it before each request, so until the
     * response arrives updateMarkerView sees null.
     */
    private NearbyInfo nearbyInfo;

    /**
     * Static, so every HomeMapView instance shares it. setCityAndType stores the arrival-time text
     * or the CarLife duration text here, and drawMapOverlays passes it to the address tip.
     */
    public static String cityName;
    /**
     * Written by setCityAndType: -1 from nearby info or when no car is found, the duration in
     * minutes for CarLife, and 0 after a failed CarLife response.
     */
    public int selectedType;

    private String serviceName;
    private String startKeyword;
    private String startAddress;
    private String endAddress;
    private boolean showPickup;
    /**
     * Origin and destination overlay used when off home level. drawMapOverlays rebuilds it, and
     * clearMapLayer sets it to null. Several setters re-read its origin and destination to redraw
     * with new text, and skip the redraw while it is null.
     */
    private AddressOverlay mapLayerController;
    /**
     * Park-mode polling timer. cancelRefreshTimer sets it to null, so startRefreshTimer always
     * builds a fresh Timer.
     */
    private Timer refreshTimer;
    private ParkPointOverlay parkPointOverlay;
    /**
     * Fence and boundary overlay for park points. enterPark creates it once. Every Park-mode
     * method that reads it runs only after that, because isPark() is true only after enterPark.
     */
    private FenceOverlay nearbyLayer;
    //driver marker
    private DriverListOverlay driverMarker;


    /**
     * Daijia driver list. onNearbyLoaded replaces it with AppState.getDriverList(), which may be
     * null, so readers check for null.
     */
    private List<DriverInfo> driverCache = new ArrayList<DriverInfo>();
    /**
     * Drivers from the last refresh whose isAvaliable() is true. getNearbyDrivers returns this
     * live list, which is cleared and refilled in place.
     */
    private List<DriverInfo> availableDrivers = new ArrayList<DriverInfo>();
    private boolean showDriverMarkers = true;
    /**
     * When false, scheduleDriverRefresh drops drivers whose isRemote() is true before choosing
     * what to draw; setShowPickup writes it.
     */
    private boolean filterRemote = true;
    /**
     * Time of the last explicit relocate. canRelocate ignores drags for 2000 ms after it, so a
     * drag cannot override a relocate the user just tapped.
     */
    private long lastUserMoveTime;

    /**
     * Both handlers run on the main looper. uiHandler carries the delayed drag-address pick and
     * the locating text, and removeCallbacksAndMessages(null) on it cancels all of those at once.
     * delayHandler is used only by scheduleDriverRefresh, so clearing one does not cancel the
     * other's work.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    private boolean firstLoad = true;

    private boolean isHomeLevel = true;
    private boolean isAppointment = false;
    /**
     * Together with mapTouching, tells a user drag apart from a camera move made by code. Only a
     * status change that starts while a finger is down sets mapMoving, and only a finish with
     * mapMoving set is handled as a drag.
     */
    private boolean mapMoving = false;
    private boolean mapTouching = false;
    /**
     * Map centre when the current drag started. At the finish it is compared with the new centre
     * to get the drag distance.
     */
    private LatLng lastMapTarget = null;
    /**
     * True after the user moves the map and false after a relocate. It picks which relocation icon
     * moveToCurrentLocation and refreshParkLocation show.
     */
    private boolean isCoordinateMode = false;
    private boolean multiMode = false;
    private int driverCount = 1;
    private boolean needRefresh = false;

    /**
     * Installs the touch and status listeners, registers on the event bus, and starts
     * currentAddress as an empty, non-null AddressInfo2. The field initialisers declared further
     * down still run before this body.
     */
    public HomeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        BaiduMap.OnMapTouchListener onMapTouchListener = new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // ACTION_DOWN and ACTION_UP bracket the finger contact. Other actions, such as
                // MOVE and CANCEL, leave the flag unchanged.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.d("mark","onTouch dwon");
                    mapTouching = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Logger.d("mark","onTouch up");
                    mapTouching = false;
                }
            }
        };
        baiduMap.setOnMapTouchListener(onMapTouchListener);

        BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // In Park mode, moving the map never changes the address or the icon.
                if (isPark()) {
                    return;
                }
                isCoordinateMode = true;
                relocationIcon.setImageResource(R.drawable.map_icon_coordinates);
                Logger.d("mark","map status change start" + (relocationIcon.getVisibility() == VISIBLE));
                // Off home level, with a non-appointment order config, the pin stays fixed. The
                // method returns before recording the drag start, and the finish listener applies
                // the same test.
                if (!isHomeLevel && orderConfig != null && !orderConfig.isAppointmentOrder()) {
                    Logger.d("mark","map status isHomeMapLevel1 is false");
                    return;
                }
                lastMapTarget = mapStatus.target;
                // Only a finger-driven move cancels the pending delayed address pick. It also
                // cancels the in-flight request for the current mode, so a stale response cannot
                // redraw the bubble over the drag.
                if (mapTouching) {
                    mapMoving = true;
                    locationMarkInfo.hideView();
                    uiHandler.removeCallbacksAndMessages(null);
                    if (isCarLife()) {
                        if (driverRequest != null) {
                            driverRequest.cancel();
                            driverRequest = null;
                        }
                    } else if (addressRequest != null) {
                        addressRequest.cancel();
                        addressRequest = null;
                    }
                    if (listener != null) {
                        listener.onMapStartMoving();
                    }
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChangeFinish(final MapStatus mapStatus) {
                Logger.d("mark","map status change finish");
                // The && terms bind before ||, so this reads as (not home level and a
                // non-appointment config) or Park mode.
                if (!isHomeLevel && orderConfig != null && !orderConfig.isAppointmentOrder() || isPark()) {
                    Logger.d("mark","map status isHomeMapLevel1 is false");
                    return;
                }
                LatLng latLng;
                latLng = mapStatus.target;
                // Camera moves made by code never set mapMoving, so they end here without picking
                // an address.
                if(mapMoving){
                    mapMoving = false;
                    EventReporter.report(EventPage.MapView.getValue(),EventAction.Open.getValue());
                    double dis = MapViewUtils.distanceBetween(lastMapTarget,latLng);
                    // Example: a drag of 1.5 only calls updateMarkers and resets the panel. A drag
                    // of 50 goes on to the relocation branch below.
                    if (dis < zoomLevel) {
                        Logger.d("mark",String.format("地图状态改变 << %1$s米",zoomLevel));

                        Logger.d("mark","updateLocationMarkView ------ onMapStatusChangeFinish()");
                        updateMarkers();
                        if(isDaijia() && listener != null) {
                            listener.onAddressPanelReset();
                        }
                    } else {
                        // If a relocate happened less than 2000 ms ago, the drag only resets the
                        // address panel.
                        if (canRelocate()) {
                            Logger.d("mark",String.format("地图状态改变 >> %1$s米",zoomLevel));
                            if(isDaijia()){
                                uiHandler.removeCallbacksAndMessages(null);
                            }
                            showLocatingToast();
                            // Waits 800 ms before using the final centre as the address. It then
                            // checks canRelocate again, because the relocate button may be tapped
                            // during the wait; that tap also clears uiHandler.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (canRelocate()) {
                                        if(isDaijia() && listener != null) {
                                            listener.onAddressPanelReset();
                                        }
                                        AddressInfo2 dragAddress = new AddressInfo2();
                                        LatLng latLng = mapStatus.target;
                                        dragAddress.latitude = latLng.latitude;
                                        dragAddress.longitude = latLng.longitude;
                                        // The same state value that showLocatingToast writes while
                                        // a location is being resolved.
                                        dragAddress.state = 1;
                                        applyAddress(dragAddress, false, false);
                                        Logger.d("mark","postDelayed setSelectedAddress()");
                                    }
                                }
                            }, 800);
                        }else{
                            Logger.d("mark",String.format("地图状态改变 >> %1$s米, 但距离上次定位不足2秒，滑动无效，return",zoomLevel));
                            if(isDaijia() && listener != null) {
                                listener.onAddressPanelReset();
                            }
                        }
                    }
                }

            }
        };
        baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);

        // Needed for the @Event methods below to receive events; destroyMap undoes it.
        AppGlobals.adEventBus.register(this);

        this.currentAddress = new AddressInfo2();
        this.routeOverlay = new RouteOverlay(baiduMap);
    }

    private AddressInfo2 currentAddress;
    private RouteOverlay routeOverlay;

    /**
     * Park mode only. Finds the park point nearest the priceApi address and updates the fence
     * overlay. If the address lies inside that point's boundary, or the point is already
     * highlighted, it becomes the highlighted point (first time only) and its boundary is shown.
     * Otherwise the boundary of the previously highlighted point is shown with no fence.
     */
    public void runPendingRunnables() {
        if (!isPark()) {
            return;
        }

        AddressInfo2 address = AppGlobals.priceApi.getCurrentAddress();
        if (address == null) {
            return;
        }
        Point pointFar = MapViewUtils.findNearestPoint(address.toLatLng(), pointList);
        if (pointFar == null) {
            return;
        }
        // Must come before isCenterNearAddress, which tests the address against the outline of
        // whatever point was last passed to setBoundary.
        nearbyLayer.setBoundary(pointFar);
        if (isCenterNearAddress() || pointFar.equals(highlightedPoint)) {
            if (highlightedPoint == null) {
                highlightedPoint = pointFar;
                nearbyLayer.setFence(pointFar);
            }
            nearbyLayer.setBoundary(pointFar);
        } else {
            if (!pointFar.equals(highlightedPoint)) {
                nearbyLayer.setBoundary(highlightedPoint);
                nearbyLayer.setFence(null);
            } else {
                nearbyLayer.setBoundary(null);
            }
        }
        nearbyLayer.refreshOverlays();
    }

    /**
     * Address of the last successful Daijia nearby load. applyAddress re-requests when the new
     * address is not within 2 of it.
     */
    private AddressInfo2 lastAddressRecord;
    /**
     * Time of the last successful Daijia response; it is also stamped by an ApiError with code 2.
     * It feeds the 60 s check in applyAddress and the 300000 ms check in resumeMapTask. Zero means
     * never loaded.
     */
    private long lastLocateTime;

    /**
     * CarLife counterparts of lastAddressRecord and lastLocateTime, set only on a successful
     * ShouqiApi response.
     */
    private AddressInfo2 lastAddressRequest;
    private long lastAddressTime;
    /**
     * In-flight DriverApi request, or null when idle. applyAddress treats null as idle.
     */
    private JsonRequest addressRequest;

    private GsonRequest<ItemListResponse> driverRequest;

    /**
     * Scratch lists reused by setSelectedPoint and selectPointById to rebuild the point list.
     */
    private ArrayList<Point> clickablePoints = new ArrayList<Point>();
    private ArrayList<Point> pointBuffer = new ArrayList<Point>();

    /**
     * CarLife car lookup. It returns unless AppState.isLocating is true. The time stamp is
     * refreshed even on dropped calls, so calls at 0, 300 and 600 ms send only the first: 300 is
     * within 500 of 0, and 600 is within 500 of 300. A null address still updates the stamp.
     */
    private void requestDriverList(final AddressInfo2 address) {
        if (!AppState.isLocating) {
            return;
        }
        // ignore repeated requests within 500ms
        if (System.currentTimeMillis() - lastRequestTime < 500) {
            lastRequestTime = System.currentTimeMillis();
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        if (address == null) {
            return;
        }

        // Only the newest request's response is applied, which keeps an older, slower reply from
        // overwriting newer cars.
        if (driverRequest != null) {
            driverRequest.cancel();
        }
        driverRequest = ShouqiApi.nearbyDrivers(address.longitude, address.latitude,
                new Response.Listener<ItemListResponse>() {

                    @Override
                    public void onResponse(ItemListResponse response) {
                        if (isDestroyed) {
                            return;
                        }
                        // On success, remembers where and when cars were fetched, for the
                        // freshness checks in applyAddress. A failed response clears the cars and
                        // resets the shared text fields, including the static cityName.
                        if (response.isSuccess()) {
                            lastAddressRequest = address;
                            lastAddressTime = System.currentTimeMillis();
                            driverList.clear();
                            driverList.addAll(response.data);
                        } else {
                            driverList.clear();
                            selectedType = 0;
                            HomeMapView.cityName = "";
                            startKeyword = "";
                            startAddress = "";
                            endAddress = "";
                        }
                        // The bubble is redrawn in both cases. Setting driverRequest to null
                        // afterwards marks the lookup idle for applyAddress.
                        updateLocationMarkView2();
                        driverRequest = null;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isDestroyed) {
                            return;
                        }
                        // An error keeps the previous cars and the previous freshness stamps.
                        driverRequest = null;
                    }
                });
    }

    /**
     * Clears the Daijia driver markers drawn through sortAndShowDrivers.
     */
    private void clearDriverMarker() {
        if (driverMarker != null) {
            driverMarker.clear();
        }
    }

    /**
     * Clears every layer this view draws, from the bubble to the park overlays, but not the route
     * overlay.
     */
    private void clearAllOverlays() {
        hideLocationMark();
        clearMapLayer();
        clearDriverMarker();
        clearNearbyLayer();
        clearParkLayers();
    }

    private void clearParkLayers() {
        if (parkPointOverlay != null) {
            parkPointOverlay.clearOverlays();
        }
        if (nearbyLayer != null) {
            nearbyLayer.clearOverlays();
        }
    }

    /**
     * Clears the CarLife car markers in driverMarkerLayer. The fence overlay nearbyLayer is
     * cleared by clearParkLayers instead.
     */
    private void clearNearbyLayer() {
        if (driverMarkerLayer != null) {
            driverMarkerLayer.clearOverlays();
        }
    }


    @Override
    public void onClick(View v) {
        // The relocate button leaves coordinate mode so the "me" icon returns. It stamps
        // lastUserMoveTime so drags in the next 2000 ms are ignored, drops any pending drag
        // address, and re-centres with mode 1, which shows the spinner.
        switch (v.getId()) {
            case R.id.btn_relocation:
                isCoordinateMode = false;
                lastUserMoveTime = System.currentTimeMillis();
                uiHandler.removeCallbacksAndMessages(null);
                requestMapCenter(Integer.valueOf(1));
                break;
        }
    }

    /**
     * Acts only when AppState says the app was last in the background or had the screen off. With
     * a valid, non-manual, non-stale address, it re-locates after more than 300000 ms since the
     * last load and otherwise only reloads drivers; for example, 360000 ms away forces a
     * relocation. Any other address always re-locates. A lastLocateTime of 0 takes the reload
     * path.
     */
    private void resumeMapTask() {
        if (!AppState.isLastStatusBackground && !AppState.isLastScreenOff) {
            Logger.d(logTag, "resumeMapTask, isLastStatusBackground and isLastScreenOff are false ");
        } else {
            Logger.d(logTag, "resumeMapTask, 后台切前台");
            AddressInfo2 address = currentAddress;
            if (address != null && address.isValid() && !currentAddress.isManual() && !currentAddress.isStale()) {
                if (lastLocateTime != 0 && System.currentTimeMillis() - lastLocateTime > 300000) {
                    Logger.d(logTag, "resumeMapTask, 后台切前台, 超过5分钟重新定位");
                    requestMapCenter(Integer.valueOf(1));
                    AppState.setForceRelocate(true);
                } else {
                    Logger.d(logTag, "resumeMapTask, 后台切前台, 刷新司机");
                    reloadNearbyDrivers();
                }
            } else {
                Logger.d(logTag, "resumeMapTask, 后台切前台, 重新定位");
                requestMapCenter(Integer.valueOf(1));
            }
        }
    }

    public void resumeMap2() {
        resumeMapTask();
    }

    /** Locate click from the order panel: a common order recentres on the user, as the map's own button does. */
    public void setCommonOrder(boolean commonOrder) {
        if (commonOrder) {
            isCoordinateMode = false;
            requestMapCenter(Integer.valueOf(1));
        }
    }

    /** Moves the camera back onto the current address, e.g. after the map padding changed. */
    public void refreshCamera() {
        if (currentAddress != null) {
            moveCamera(currentAddress.toLatLng(), false, true);
        }
    }


    private LatLng lastCenter;

    public void clearRouteOverlay() {
        routeOverlay.clearOverlays();
    }

    private boolean isCarLife() {
        return PageRoute.CarLife == homeMode;
    }

    private boolean isDaijia() {
        return PageRoute.Daijia == homeMode;
    }

    private boolean isFemaleAppointment() {
        return orderConfig != null && orderConfig.isFemaleAppointment();
    }

    private boolean isFemaleOneKey() {
        return orderConfig != null && orderConfig.isFemaleOneKey();
    }

    private boolean isHomeItem() {
        return orderConfig != null && orderConfig.isHomeItem();
    }

    /**
     * Example: a drag finishing 1500 ms after a relocate tap gives false, and one finishing 2500
     * ms after gives true.
     */
    private boolean canRelocate() {
        return System.currentTimeMillis() - lastUserMoveTime > 2000;
    }

    private boolean isPark() {
        return PageRoute.Park == homeMode;
    }

    /**
     * true returns to home level and clears the pickup flag. false, used by the route-drawing
     * methods, leaves home level so drags no longer move the pin.
     */
    private void resetMapLayers(boolean resetMode) {
        clearAllOverlays();
        setHomeLevel(resetMode);
        if (resetMode) {
            showPickup(false);
        }
    }

    /**
     * Builds the Daijia location bubble between beginUpdate and endUpdate. With no network it is
     * hidden. Appointment, long-distance and female-appointment configs show "from here" with no
     * nearby info. A null address, or state -2 (set on location error), hides it. Otherwise the
     * nearby info is shown, except that with isDaijia true and a no-busy count of 0 the no-service
     * variant appears. updateMarkers passes false, so only applyNearbyInfo can show no-service.
     */
    private void updateMarkerView(boolean isDaijia) {
        if (!isHomeLevel || isMapLocked) {
            return;
        }
        clearLocationMark();

        final AddressInfo2 addressRecord = currentAddress;
        NearbyInfo info = nearbyInfo;

        locationMarkInfo.beginUpdate();
        if (!AppUtil.isNetworkAvailable(context)) {
            locationMarkInfo.hide();
        } else {
            if (orderConfig != null && (orderConfig.isAppointment() || orderConfig.isLongDistance() || orderConfig.isFemaleAppointment())) {//预约
                locationMarkInfo.setNearbyInfo(null, isAppointment);
                locationMarkInfo.showFromHere();
            } else if (addressRecord == null || addressRecord.state == -2) {
                locationMarkInfo.hide();
                Logger.d("mark","updateLocationMarkView() address is null or address.state == null");
            } else {
                if (!isDaijia || (info != null && info.getNo_busy_num() != 0)) {
                    locationMarkInfo.setNearbyInfo(info, isAppointment);
                    // Female configs call setNearbyInfo again with true, overriding the
                    // isAppointment value passed just above.
                    if (orderConfig != null && (orderConfig.isFemaleOneKey() || orderConfig.isFemaleAppointment())) {
                        locationMarkInfo.setNearbyInfo(info, true);
                    }
                    locationMarkInfo.showFromHere();
                } else {
                    locationMarkInfo.setNearbyInfo(null, isAppointment);
                    locationMarkInfo.setNoService();
                }
            }
        }
        locationMarkInfo.endUpdate();
    }

    private long lastRequestTime = 0;

    /**
     * Debounced redraw of Daijia driver markers. Each call cancels the pending one on
     * delayHandler, and the run happens 200 ms after the last call. It draws the available drivers
     * when there are at least 3, and otherwise every driver in the source list. Example: 5 drivers
     * with 2 available draws all 5; with 4 available it draws those 4.
     */
    private void scheduleDriverRefresh(final boolean needLoading) {
        if (isCarLife() || isPark()) {
            return;
        }
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Markers are cleared before the visibility checks, so hiding markers or leaving
                // home level leaves the map empty of drivers.
                clearDriverMarker();
                clearNearbyLayer();
                clearParkLayers();

                if (!showDriverMarkers || !isHomeLevel) {
                    return;
                }
                if (selectedDriver != null) {
                    // Shows only the chosen driver, after another 200 ms. The check is repeated
                    // inside because setSelectedDriver(null) may run during the wait. The copy
                    // marked not busy keeps the shared selectedDriver unchanged.
                    ThreadUtils.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (selectedDriver == null) {
                                return;
                            }
                            List<DriverInfo> driverList = new ArrayList<DriverInfo>();
                            DriverInfo info = selectedDriver.copy();
                            info.setBusy(false);
                            driverList.add(info);
                            sortAndShowDrivers(driverList);
                        }
                    }, 200);
                    return;
                }

                if (driverCache == null) {
                    return;
                }

                List<DriverInfo> sourceList;
                // filterRemote false filters remote drivers into a new list. true uses driverCache
                // itself, which is only read here.
                if (!filterRemote) {
                    sourceList = new ArrayList<DriverInfo>();
                    for (DriverInfo info : driverCache) {
                        if (!info.isRemote()) {
                            sourceList.add(info);
                        }
                    }
                } else {
                    sourceList = driverCache;
                }

                availableDrivers.clear();
                for (DriverInfo info : sourceList) {
                    if (info.isAvaliable()) {
                        availableDrivers.add(info);
                    }
                }
                if (availableDrivers.size() >= 3) {
                    sortAndShowDrivers(availableDrivers);
                } else {
                    if (sourceList.size() != 0) {
                        sortAndShowDrivers(sourceList);
                    }
                }
                if (firstLoad && needLoading) {
                    firstLoad = false;
                }
            }
        }, 200);
    }

    /**
     * True when the priceApi address lies inside the boundary outline that nearbyLayer currently
     * holds. The result depends on which point was last given to setBoundary. It returns false
     * before any park point layer exists.
     */
    public boolean isCenterNearAddress() {
        AddressInfo2 address = AppGlobals.priceApi.getCurrentAddress();
        if (address == null) {
            return false;
        }
        if (parkPointOverlay == null) {
            return false;
        }
        List<LatLng> nearbyPoints = nearbyLayer.getBoundaryOutline();
        return MapViewUtils.isPointInPolygon(address.toLatLng(), nearbyPoints);
    }


    private void clearLocationMark() {
        locationMarkInfo.hideView();
    }

    /**
     * Setting the field to null also tells applySpecialOrder, setStartEnd, applyNearbyInfo and
     * switchMode that there is nothing to redraw.
     */
    public void clearMapLayer() {
        if (mapLayerController != null) {
            mapLayerController.clearOverlays();
            mapLayerController = null;
        }
    }


    /**
     * Draws driverList as CarLife car markers, creating the overlay on first use.
     */
    private void showNearbyDrivers() {
        if (driverMarkerLayer == null) {
            driverMarkerLayer = new CarMarkerOverlay(context, baiduMap, null);
        }

        driverMarkerLayer.setCars(driverList);
        driverMarkerLayer.refreshOverlays();
    }

    /**
     * Polls the location in Park mode, first at once and then every 3000 ms while the address is
     * inside the current boundary, or every 10000 ms otherwise. The period is fixed when the timer
     * is scheduled. The TimerTask runs on the Timer thread, so the request is moved to the UI
     * thread of the top activity, and it is skipped when there is none.
     */
    public void startRefreshTimer() {
        cancelRefreshTimer();
        if (refreshTimer == null)
            refreshTimer = new Timer();
        int interval = isCenterNearAddress() ? 3000 : 10000;
        refreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Activity topActivity = EDJApp.getInstance().getTopActivity();
                if (topActivity != null) {
                    topActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Mode 4 is the quiet refresh: requestMapCenter shows no spinner,
                            // updateLocationMarker keeps the zoom, and refreshParkLocation does
                            // not move the camera.
                            requestMapCenter(Integer.valueOf(4));
                        }
                    });
                }
            }
        }, 0, interval);
    }

    /**
     * Park mode draws no location bubble, so it falls through to default.
     */
    public void updateMarkers() {
        switch (homeMode) {
            case Daijia:
                updateMarkerView(false);
                break;
            case CarLife:
                updateLocationMarkView2();
                break;
            default:
                break;
        }
    }

    /**
     * CarLife bubble, bracketed by beginUpdate and endUpdate on every return path. The first car's
     * formatted duration becomes both the bubble text and cityName; an empty list shows no-service
     * with type -1. Outside CarLife and Park it shows "from here" for a usable address, as
     * updateMarkerView does.
     */
    private void updateLocationMarkView2() {
        if (!isHomeLevel || isMapLocked) {
            return;
        }

        if (isPark()) {
            return;
        }

        final AddressInfo2 addressRecord = currentAddress;

        clearLocationMark();

        locationMarkInfo.beginUpdate();
        if (!AppUtil.isNetworkAvailable(context)) {
            locationMarkInfo.hide();
            locationMarkInfo.endUpdate();
            return;
        }

        if (isCarLife()) {
            if (driverList != null && driverList.size() > 0) {
                /*目前展示最近一辆车的位置所以只取第一个*/
                String duration = driverList.get(0).formatDuration();
                setCityAndType(duration, driverList.get(0).getDurationMinutes());
                locationMarkInfo.setStatusText(duration).showDestination();
            } else {
                setCityAndType("附近暂无空闲司机", -1);
                locationMarkInfo.setNoService();
                locationMarkInfo.showDestination();
            }

            showNearbyDrivers();

            locationMarkInfo.endUpdate();
            return;
        }

        if (addressRecord != null && addressRecord.state != -2) {
            locationMarkInfo.showFromHere();
        } else {
            locationMarkInfo.hide();
            Logger.d("mark","updateLocationMarkView() address is null or address.state == null");
        }

        locationMarkInfo.endUpdate();
    }

    public void refreshSelectedRoute() {
        showSelectedRoute();
    }

    /**
     * Park mode only. Draws pointList as clickable park points, creating the overlay with this
     * view as its selection listener on first use.
     */
    public void showSelectedRoute() {
        if (!isPark()) {
            return;
        }
        if (parkPointOverlay == null) {
            parkPointOverlay = new ParkPointOverlay(context, baiduMap);
            parkPointOverlay.setListener(this);
        }

        parkPointOverlay.setClickable(true);
        parkPointOverlay.setPoints(pointList);
        parkPointOverlay.refreshOverlays();
    }

    /**
     * Stores the flag in filterRemote, so true keeps remote drivers and false hides them. A
     * repeated value returns early. Home-item and female one-key configs change the flag without a
     * redraw.
     */
    public void setShowPickup(boolean show) {
        if (filterRemote == show) {
            return;
        }
        filterRemote = show;
        if (!isHomeItem() && !isFemaleOneKey()) {
            scheduleDriverRefresh(false);
        }
    }

    @Override
    public void destroyMap() {
        // The flag is set before the base teardown so that callbacks fired during it already see
        // the view as destroyed.
        isDestroyed = true;
        super.destroyMap();
        AppGlobals.adEventBus.unregister(this);
        cancelRefreshTimer();
    }


    /**
     * Always re-centres the camera; the flag only decides whether nearby drivers are requested
     * again.
     */
    public void setAutoLocate(boolean needLocate) {
        switchToDaijia(needLocate, true);
    }

    /**
     * homeMode must be Park before resetMapLayers, because the clears and redraws that follow
     * check the mode. Fresh points are fetched only when requested and the user is logged in;
     * otherwise the cached pointList is redrawn. switchMode skips applyAddress in Park mode, so no
     * driver request starts.
     */
    public void enterPark(boolean needRefresh) {
        locationMarkInfo.setVisibility(GONE);
        homeMode = PageRoute.Park;
        driverMode = true;
        if (nearbyLayer == null) {
            nearbyLayer = new FenceOverlay(baiduMap);
        }
        //清除地图上所有覆盖物
        resetMapLayers(true);
        switchMode(1, true, true);
        if (needRefresh && UserSession.isLoggedIn()) {
            requestAddressList(currentAddress);
        } else {
            showSelectedRoute();
        }
        resetZoom();
    }

    /**
     * The mode and driverMode are switched before the 500 ms throttle, so a rapid second call
     * still changes the mode but skips the reset and redraw. needUpdateMarkerView chooses between
     * fetching cars again and redrawing the cached driverList.
     */
    public void enterCarLife(boolean needUpdateMarkerView) {
        homeMode = PageRoute.CarLife;
        driverMode = false;

        if (System.currentTimeMillis() - lastSwitchTime < 500) {
            lastSwitchTime = System.currentTimeMillis();
            return;
        }
        lastSwitchTime = System.currentTimeMillis();

        resetMapLayers(true);
        cancelRefreshTimer();
        // Clears the highlight so that returning to Park highlights a point from scratch in
        // runPendingRunnables.
        highlightedPoint = null;
        if (AppState.isLocating) {
            switchMode(1, false, true);
        }

        if (parkPointOverlay != null) {
            parkPointOverlay.setClickable(false);
        }

        if (!isMapLocked) {
            locationMarkInfo.setVisibility(VISIBLE);
        }
        if (needUpdateMarkerView) {
            requestDriverList(currentAddress);
        } else {
            showNearbyDrivers();
        }
        resetZoom();
        updateMarkers();
    }

    @Override
    public void moveToCurrentLocation() {
        // Runs after the base relocation. It re-enables the controls, hides the spinner and picks
        // the icon from isCoordinateMode. The bubble stays visible unless in Park mode, locked, or
        // off home level with a non-appointment config.
        super.moveToCurrentLocation();

        mapView.setEnabled(true);
        relocationButton.setEnabled(true);
        regionTypeButton.setVisibility(View.GONE);

        relocationIcon.setVisibility(VISIBLE);
        if (isCoordinateMode) {
            relocationIcon.setImageResource(R.drawable.map_icon_coordinates);
        } else {
            relocationIcon.setImageResource(R.drawable.map_icon_coordinates_me);
        }

        relocationProgress.setVisibility(GONE);

        if (!isPark()) {
            if (orderConfig == null || orderConfig.isAppointmentOrder() || isHomeLevel) {
                if (!isMapLocked) {
                    locationMarkInfo.setVisibility(VISIBLE);
                }
            } else {
                locationMarkInfo.setVisibility(GONE);
            }

        } else {
            locationMarkInfo.setVisibility(GONE);
        }
        alignToolsLeft();
    }

    @Override
    protected void setupMap() {
        // Creates driverMarker here, so sortAndShowDrivers relies on setupMap having run. It
        // restores the last saved centre and zoom when MapViewUtils has one, and reorders the
        // location and overlay layers.
        super.setupMap();

        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        driverMarker = new DriverListOverlay(context, baiduMap);
        driverMarker.setListener(this);

        if (MapViewUtils.hasLastMapScaleLevel()) {
            MapStatusUpdate moveCameraToLoc = MapStatusUpdateFactory.newLatLngZoom(MapViewUtils.getLastMapCenter(), MapViewUtils.getLastMapScaleLevel());
            baiduMap.animateMapStatus(moveCameraToLoc);
        }
        baiduMap.switchLayerOrder(MapLayer.MAP_LAYER_LOCATION, MapLayer.MAP_LAYER_OVERLAY);
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks. The field is therefore set to null so
     * that startRefreshTimer builds a new one.
     */
    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.purge();
            refreshTimer.cancel();
        }
        refreshTimer = null;

    }

    /**
     * The park point nearest the priceApi address, but only while that address is inside the
     * current boundary; otherwise null.
     */
    public Point getNearestPoint() {
        if (isCenterNearAddress()) {
            AddressInfo2 nearStation = AppGlobals.priceApi.getCurrentAddress();
            if (nearStation == null) {
                return null;
            }
            return MapViewUtils.findNearestPoint(nearStation.toLatLng(), pointList);
        } else {
            return null;
        }
    }

    public boolean isHomeLevel() {
        return isHomeLevel;
    }

    /**
     * Returns the live list, which the next driver refresh clears and refills.
     */
    public List<DriverInfo> getNearbyDrivers() {
        return availableDrivers;
    }

    public AddressInfo2 getCurrentAddress() {
        return currentAddress;
    }

    public void hideMarker() {
        locationMarkInfo.hideView();
    }

    public void hideMapAndLock() {
        locationMarkInfo.setVisibility(GONE);
        isMapLocked = true;
    }

    public void showPickup(boolean show) {
        showPickup = show;
    }

    private boolean showLoading;

    /**
     * Passed to the address tip at the next drawMapOverlays. applyNearbyInfo sets it true for
     * long-distance nearby info.
     */
    public void setWaiting(boolean isLoading) {
        showLoading = isLoading;
    }

    /**
     * Shows or hides Daijia driver markers. Home-item and female one-key configs keep the flag
     * change without redrawing.
     */
    public void setSmartDispatch(boolean showRequest) {
        if (showDriverMarkers == showRequest) {
            return;
        }
        showDriverMarkers = showRequest;
        if (!isHomeItem() && !isFemaleOneKey()) {
            scheduleDriverRefresh(false);
        }
    }

    public void setOrderType(int bookingMode) {
        this.bookingMode = bookingMode;
        applySpecialOrder();
    }

    /**
     * Off home level only, and only after a special-order event. With isShow and bookingMode 1,
     * the pickup flag and service title come from the event data; otherwise pickup is switched
     * off. The existing overlay is then redrawn without moving the camera.
     */
    private void applySpecialOrder() {
        if (isHomeLevel || specialOrderData == null) {
            return;
        }
        if (specialOrderData.isShow() && bookingMode == 1) {
            showPickup(specialOrderData.isPickup());
            setServiceName(specialOrderData.title);
        } else {
            showPickup(false);
        }

        AddressOverlay layerController = mapLayerController;
        if (layerController != null) {
            drawMapOverlays(layerController.getOrigin(), mapLayerController.getDestination(), false);
        }
    }

    /**
     * Fits the camera to whichever of the two addresses are non-null, within the view height left
     * after the map paddings. Example: a 1920 px view with paddings of 300 and 600 fits into 1020
     * px.
     */
    private void updateRouteBetween(AddressInfo2 start, AddressInfo2 destination) {
        pathPoints.clear();
        if (start != null) {
            pathPoints.add(start.toLatLng());
        }
        if (destination != null) {
            pathPoints.add(destination.toLatLng());
        }
        Size size = new Size(getWidth(), getHeight() - getMapPaddingTop() - getMapPaddingBottom());
        MapViewUtils.zoomToFitRoute(mapView, pathPoints, null, size, true);
    }

    public void markPointClicked(int pointId) {
    }

    /**
     * Marks only the points whose id matches as clicked, clears the flag on the rest, and rebuilds
     * pointList from the buffer. It returns the last match, or null when no id matches, in which
     * case every flag is cleared.
     */
    public Point selectPointById(int pointId) {
        pointBuffer.clear();
        Point selected = null;
        for (Point point : pointList) {
            if (point.id == pointId) {
                point.isClicked = true;
                selected = point;
            } else {
                point.isClicked = false;
            }
            pointBuffer.add(point);
        }
        pointList.clear();
        pointList.addAll(pointBuffer);
        return selected;
    }

    /**
     * Park location refresh. It reloads points after moving more than 2000 from lastCenter, which
     * stays null until the first load. Statuses 1 and 4 restore the controls and move the location
     * dot. Only status 1 with no selected point moves the camera, so the 4 from the polling timer
     * never pulls the camera away from where the user panned.
     */
    public void refreshParkLocation(final int status) {
        AddressInfo2 address = AppGlobals.priceApi.getCurrentAddress();
        if (address != null) {
            LatLng center = lastCenter;
            // reload park points after moving more than 2km
            if (center != null && MapViewUtils.distanceBetween(center, address.toLatLng()) > 2000.0) {
                requestAddressList(address);
            }
        }
        if (4 == status || 1 == status) {
            mapView.setEnabled(true);
            relocationButton.setEnabled(true);
            regionTypeButton.setVisibility(GONE);
            relocationIcon.setVisibility(VISIBLE);
            if (isCoordinateMode) {
                relocationIcon.setImageResource(R.drawable.map_icon_coordinates);
            } else {
                relocationIcon.setImageResource(R.drawable.map_icon_coordinates_me);
            }
            relocationProgress.setVisibility(GONE);
            alignToolsLeft();
            final AddressInfo2 current = AppGlobals.priceApi.getCurrentAddress();
            if (current != null) {
                currentAddress = AppGlobals.priceApi.getCurrentAddress();
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateLocationMarker(current.toLatLng(), status);
                        AppGlobals.priceApi.refreshAddress();
                        if (status != 4 && selectedPoint == null) {
                            moveCamera(current.toLatLng(), false, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Leaves home level at once and draws the origin and destination 200 ms later, with the camera
     * fitted. The loading flag is cleared so the tip has no loading state.
     */
    public void showAddressRoute(final AddressInfo2 start, final AddressInfo2 destination) {
        resetMapLayers(false);
        setWaiting(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                drawMapOverlays(start, destination, true);
            }
        }, 200);
    }

    /**
     * Handles a successful Daijia response. The driver list is taken from
     * AppState.getDriverList(), not from the JSON handed to onResponse. Markers redraw after the
     * 200 ms debounce, and exceptions raised while applying the nearby info are printed and
     * swallowed. lastAddressRecord is set last, even after such an exception.
     */
    private void onNearbyLoaded(AddressInfo2 address) {
        if (isCarLife() || isPark()) {
            return;
        }
        driverCache = AppState.getDriverList();
        scheduleDriverRefresh(true);
        if (driverCache != null) {
            try {
                applyNearbyInfo(AppGlobals.locationApi.getNearbyInfo());
                if (availableDrivers.size() == 0) {
                    EventTracker.track("nodriver");
                }
                EDJApp.nearbyLoadedTime = System.nanoTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            applyNearbyInfo(nearbyInfo);
        }
        lastAddressRecord = address;
    }

    /**
     * Compares by reference, so an equal but distinct object still triggers a redraw. Clearing the
     * selection also requests nearby drivers again.
     */
    public void setSelectedDriver(DriverInfo driver) {
        if (selectedDriver == driver) {
            return;
        }
        selectedDriver = driver;
        scheduleDriverRefresh(false);
        if (selectedDriver == null) {
            reloadNearbyDrivers();
        }
    }

    // true when the address lies within 2 meters of the current address
    private boolean canReachAddress(AddressInfo2 address) {
        // A null address counts as reachable, while a null current address makes any address
        // unreachable.
        if (address == null) {
            return true;
        }
        AddressInfo2 current = currentAddress;
        if (current == null) {
            return false;
        }
        return MapViewUtils.distanceBetween(current.toLatLng(), address.toLatLng()) < 2.0;
    }

    /**
     * The mode, overlays and highlight are reset at once. Re-centring, the nearby request or
     * marker redraw, the zoom and the bubble follow 300 ms later and read currentAddress as it is
     * then.
     */
    public void switchToDaijia(final boolean refreshNearby, final boolean moveCamera) {
        homeMode = PageRoute.Daijia;
        driverMode = false;
        resetMapLayers(true);
        if (parkPointOverlay != null) {
            parkPointOverlay.setClickable(false);
        }
        if (!isMapLocked) {
            locationMarkInfo.setVisibility(VISIBLE);
        }
        highlightedPoint = null;
        cancelRefreshTimer();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                switchMode(1, moveCamera, true);
                if (refreshNearby) {
                    requestNearbyInfo(currentAddress, orderConfig);
                } else {
                    scheduleDriverRefresh(false);
                }
                resetZoom();
                updateMarkers();
            }
        }, 300);
    }

    /**
     * The fence is drawn on the previously highlighted point only while the address is inside the
     * current boundary, and the boundary moves to the given point.
     */
    public void highlightPoint(Point point) {
        if (isCenterNearAddress()) {
            nearbyLayer.setFence(highlightedPoint);
        } else {
            nearbyLayer.setFence(null);
        }
        nearbyLayer.setBoundary(point);
        nearbyLayer.refreshOverlays();
    }

    /**
     * highlightPoint runs before highlightedPoint is reassigned, so it still sees the old
     * highlight. An unknown id leaves highlightedPoint null and posts no event.
     */
    @Override
    public void onPointSelected(int pointId) {
        if (isPark()) {
            Point point = selectPointById(pointId);
            if (point != null) {
                AppGlobals.adEventBus.post(new ParkPointSelectedEvent(point));
                highlightPoint(point);
            }
            highlightedPoint = point;
        }
    }

    public void setAppointment(boolean appointment) {
        this.isAppointment = appointment;
    }

    /**
     * Like showAddressRoute, but it checks isHomeLevel again after the 200 ms wait, because a mode
     * switch during the wait returns to home level. It also redraws driver markers, which
     * scheduleDriverRefresh then hides off home level.
     */
    public void showOrderRoute(final AddressInfo2 start, final AddressInfo2 destination) {
        resetMapLayers(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHomeLevel) {
                    return;
                }
                drawMapOverlays(start, destination, true);
                scheduleDriverRefresh(false);
            }
        }, 200);
    }

    /**
     * Rebuilds the origin and destination overlay on the next frame from the current text fields.
     * Every setter that changes tip text redraws through here so the tip picks up the change. The
     * camera is fitted only when moveCamera is true.
     */
    private void drawMapOverlays(final AddressInfo2 start, final AddressInfo2 destination, final boolean moveCamera) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                locationMarkInfo.setVisibility(GONE);
                clearMapLayer();
                mapLayerController = new AddressOverlay(baiduMap, context);

                mapLayerController.setAddressTip(cityName, showLoading, isAppointment, isFemaleOneKey(), isFemaleAppointment());
                mapLayerController.setDestinationTip(startKeyword);
                mapLayerController.setTripInfo(startAddress, endAddress);
                mapLayerController.setCompact(showPickup);
                mapLayerController.setTipText(serviceName);

                mapLayerController.setPoints(start, destination);
                mapLayerController.refreshOverlays();

                if (moveCamera) {
                    updateRouteBetween(start, destination);
                }
            }
        });
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setDriverCount(int driverCount) {
        this.driverCount = driverCount;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setHomeLevel(boolean homeLevel) {
        isHomeLevel = homeLevel;
    }

    /**
     * Writes the static cityName, so the change is visible to every instance.
     */
    public void setCityAndType(String cityName, int type) {
        HomeMapView.cityName = cityName;
        selectedType = type;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setStartKeyword(String startKeyword) {
        this.startKeyword = startKeyword;
    }

    /**
     * Redraws in place with the new trip text, keeping the overlay's origin and destination and
     * the camera.
     */
    public void setStartEnd(String start, String end) {
        this.startAddress = start;
        this.endAddress = end;

        if (mapLayerController != null) {
            drawMapOverlays(mapLayerController.getOrigin(), mapLayerController.getDestination(), false);
        }
    }

    public void setListener(HomeMapCallback listener) {
        this.listener = listener;
    }

    /**
     * rangeChanged is true when the address is null or within 2 of the previous currentAddress, so
     * false means the pin really moved. currentAddress is replaced even by a null or invalid
     * address. A valid address goes to priceApi, and a request starts when the pin moved, the last
     * success is over 60000 ms old, or no request is running and the last fetched address is not
     * within 2 of the new one. Example: a drag of 300 requests; re-applying the same spot 30 s
     * after a fetch there does not.
     */
    public void applyAddress(AddressInfo2 address, boolean selectOrigin, boolean animated) {
        boolean rangeChanged = canReachAddress(address);
        currentAddress = address;
        if (address == null || !address.isValid()) {
            if (address != null && canReachAddress(address) && selectOrigin) {
                updateMarkers();
            }
            return;
        }
        AppGlobals.priceApi.setAddress(address, true, 1, animated);


        if (isCarLife()) {
            boolean timeChanged = System.currentTimeMillis() - lastAddressTime > 60000;
            // canReachAddress now compares against the new currentAddress, so this tests whether
            // the last fetched spot is near the new address.
            if (!rangeChanged || timeChanged || driverRequest == null && !canReachAddress(lastAddressRequest)) {
                requestDriverList(address);
            }
        } else if (isDaijia()) {
            boolean timeChanged = System.currentTimeMillis() - lastLocateTime > 60000;
            // Daijia requests also need a non-null config that is neither appointment nor
            // long-distance.
            if (!rangeChanged || timeChanged || addressRequest == null && !canReachAddress(lastAddressRecord)) {
                if (orderConfig != null && !orderConfig.isAppointment() && !orderConfig.isLongDistance()) {
                    //请求附近的司机
                    requestNearbyInfo(address, orderConfig);
                }
            }
        }
        // Listeners hear only about real moves. CarLife delays the call by 200 ms and reads
        // currentAddress when it runs, so a later applyAddress within that window wins.
        if (!rangeChanged) {
            if (isCarLife()) {
                if (listener != null) {
                    Globals.UI_HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAddressChanged(currentAddress);
                        }
                    }, 200);
                }
            } else if (isDaijia()) {
                if (listener != null) {
                    listener.onAddressChanged(currentAddress);
                }
            }
        }
    }

    /**
     * Every new config, including null, triggers a fresh nearby request for the current address.
     */
    public void setOrderConfig(SubmitOrderConfig.SubmitOrderConfigItem item) {
        orderConfig = item;
        reloadNearbyDrivers();
    }

    /**
     * Exceptions from building the request are printed and swallowed.
     */
    private void reloadNearbyDrivers() {
        try {
            requestNearbyInfo(currentAddress, orderConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestMapCenter(Integer mode) {
        // Every mode except the quiet 4 shows the spinner and the locating text. After 2000 ms the
        // button is restored if the spinner is still showing; when moveToCurrentLocation has
        // already hidden it, nothing happens.
        if (mode.intValue() != 4) {
            relocationButton.setEnabled(false);
            relocationIcon.setVisibility(GONE);
            relocationProgress.setVisibility(VISIBLE);
            Globals.UI_HANDLER.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (relocationProgress.getVisibility() == VISIBLE) {
                        relocationIcon.setVisibility(VISIBLE);
                        relocationButton.setEnabled(true);
                        relocationProgress.setVisibility(View.GONE);
                    }
                }

            }, 2000);

            showLocatingToast();
        }

        super.requestMapCenter(mode);
    }

    /**
     * Home level outside Park only. It marks the current address with state 1 and posts the
     * locating text to the bubble unless the map is locked.
     */
    private void showLocatingToast() {
        if (isHomeLevel && !isPark()) {
            if (currentAddress != null)
                currentAddress.state = 1;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isMapLocked)
                        locationMarkInfo.beginUpdate().setStatusText("正在获取当前位置").endUpdate();
                }
            });
        }
    }

    /**
     * The long-distance case only pads the route overlay (left, top, right, bottom). Otherwise it
     * behaves like the relocate button and also clears the selected park point, so
     * refreshParkLocation may move the camera again.
     */
    public void handleLocateChange(boolean isLongDistance) {
        if (isLongDistance) {
            routeOverlay.setPadding(250, 300, 250, 1300);
        } else {
            isCoordinateMode = false;
            selectedPoint = null;
            lastUserMoveTime = System.currentTimeMillis();
            uiHandler.removeCallbacksAndMessages(null);
            requestMapCenter(Integer.valueOf(1));
        }
    }

    @Override
    public void onDriverSelected(DriverInfo driver) {
        if (listener != null) {
            listener.onDriverSelected(driver);
        }
    }

    /**
     * Fetches park points around the address and cancels any previous fetch. On success it
     * replaces pointList, remembers the centre for the 2000 check in refreshParkLocation, updates
     * the fence, restarts polling and redraws the points. The success path runs even if the mode
     * has since left Park; runPendingRunnables and showSelectedRoute then return early, but the
     * timer still starts.
     */
    public void requestAddressList(AddressInfo2 address) {
        if (address == null) {
            return;
        }

        if (addressListRequest != null) {
            addressListRequest.cancel();
        }
        addressListRequest = ParkRequestFactory.getAddressList(address, "", "",
                new ResponseListener<AddressInfo>() {

                    @Override
                    public void onSuccess(RequestHandle request, AddressInfo response) {
                        if (isDestroyed) {
                            return;
                        }
                        pointList.clear();
                        pointList.addAll(response.pointList);
                        AddressInfo2 address2 = AppGlobals.priceApi.getCurrentAddress();
                        if (address2 != null)
                            lastCenter = address2.toLatLng();
                        runPendingRunnables();
                        startRefreshTimer();
                        refreshSelectedRoute();
                    }

                    @Override
                    public void onError(RequestHandle request, VolleyError error) {
                        addressListRequest = null;
                    }

                });
    }

    /**
     * The point must be non-null, since it is dereferenced at once. Setting it also stops status-1
     * refreshes in refreshParkLocation from moving the camera. The clicked flags are set by
     * equals, so every equal point is marked.
     */
    public void setSelectedPoint(Point point) {
        selectedPoint = point;
        moveCamera(new LatLng(point.lat, point.lng), false, true);
        if (nearbyLayer != null) {
            nearbyLayer.setBoundary(point);
            nearbyLayer.refreshOverlays();
        }

        clickablePoints.clear();

        for (Point p : pointList) {
            p.isClicked = p.equals(point);
            clickablePoints.add(p);
        }

        if (parkPointOverlay != null) {
            parkPointOverlay.setPoints(clickablePoints);
            parkPointOverlay.refreshOverlays();
            parkPointOverlay.selectPoint(point);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEventRefresh(ShowPopEvent event) {
        reloadNearbyDrivers();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onDriverBackgroundEvent(DriverBackgroundEvent app) {
        scheduleDriverRefresh(false);
    }

    /**
     * Daijia nearby-driver request. Markers are cleared even when it returns early: in CarLife or
     * Park mode, with a driver selected, or with a null address. The request sends both the
     * priceApi position and the target address. onNearbyLoaded runs before lastLocateTime is
     * stamped and the handle is cleared.
     */
    private void requestNearbyInfo(final AddressInfo2 address2, SubmitOrderConfig.SubmitOrderConfigItem orderConfig) {
        clearDriverMarker();
        if (isCarLife() || isPark()) {
            return;
        }
        if (selectedDriver != null) {
            return;
        }
        if (address2 == null) {
            return;
        }
        nearbyInfo = null;
        if (addressRequest != null) {
            addressRequest.cancel();
        }

        String source = null;
        String bookingType = null;
        String serviceType = "";
        if (orderConfig != null) {
            source = orderConfig.source;
            bookingType = orderConfig.bookingType;
            serviceType = orderConfig.business;
        }
        AddressInfo2 current = AppGlobals.priceApi.getCurrentAddress();
        LatLng curentLatLng = current != null ? current.toLatLng() : null;
        addressRequest = DriverApi.getNearbyDrivers(serviceType, "", "", curentLatLng, address2.toLatLng(), true, source, bookingType, bookingMode,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject object) {
                        if (isDestroyed) {
                            return;
                        }
                        onNearbyLoaded(address2);
                        lastLocateTime = System.currentTimeMillis();
                        addressRequest = null;

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isDestroyed) {
                            return;
                        }
                        handleError(error);
                        addressRequest = null;
                    }
                });
    }

    /**
     * Any error clears the driver markers, but only an ApiError with a body does the rest. A
     * bubble object becomes AppState.configText. Codes -1102 and -1 show a toast or a network
     * dialog. Then the cached drivers, nearby info, long-distance instance and the bubble are
     * reset, the dynamic fee is applied, code 2 stamps lastLocateTime so the 60 s window in
     * applyAddress counts from it, and an empty NearbyEvent is posted.
     */
    private void handleError(VolleyError error) {
        clearDriverMarker();
        if (error instanceof ApiError) {
            ApiError ae = (ApiError) error;
            if (ae != null) {
                JSONObject body = ae.body;
                if (body == null) {
                    return;
                }
                // A "bubble" object in the body becomes the global AppState.configText.
                JSONObject remindJs = body.optJSONObject("bubble");
                if (remindJs != null) {
                    String text = remindJs.optString("text");
                    String prefixText = remindJs.optString("prefix");
                    String confirmText = remindJs.optString("confirm_text");
                    BubbleInfo bi = new BubbleInfo();
                    bi.text = text;
                    bi.prefix = prefixText;
                    bi.confirmText = confirmText;
                    AppState.configText = bi;
                }
            }

            if (ae.code == -1102) {
                ToastUtil.showLongMessage(getResources().getString(R.string.txt_location_manual));
            } else if (ae.code == -1) {
                DialogUtils.showNetworkErrorTip(EDJApp.getInstance().getTopActivity());
            }
            if (driverCache != null) {
                driverCache.clear();
            }
            availableDrivers.clear();
            AppGlobals.locationApi.setNearbyInfo(null);
            AppState.setDriverList((List<DriverInfo>) null);

            applyDynamicFee(ae);
            AppState.setDefineLongInstance((DefineLongInstance) null);
            applyNearbyInfo(null);

            if (ae.code == 2) {
                lastLocateTime = System.currentTimeMillis();
            }
            NearbyEvent event = new NearbyEvent(true);
            event.nearbyInfo = null;
            event.timeShowDistance = 0.0;
            event.message = null;
            AppGlobals.adEventBus.post(event);
        }
    }

    /**
     * Fills the shared AppState.dynamicFeeInfo from the error body. It updates the existing
     * instance in place when there is one, so holders of that object see the new values. A missing
     * body leaves it unchanged.
     */
    public void applyDynamicFee(ApiError apiError) {
        JSONObject body = apiError.body;
        if (body == null) {
            return;
        }
        // Fee, rate and max fall back to 0 when missing.
        double feeDynamic = body.optDouble("dynamic_fee", 0);
        double feeRate = body.optDouble("dynamic_rate", 0);
        double feeMax = body.optDouble("fee_max", 0);
        DynamicFeeInfo dynamicFee = AppState.dynamicFeeInfo;
        if (dynamicFee == null) {
            AppState.dynamicFeeInfo = new DynamicFeeInfo(feeDynamic, feeRate, feeMax);
        } else {
            dynamicFee.update(feeDynamic, feeRate, feeMax);
        }
    }

    /**
     * Copies and reverses the list, then sorts by state in descending order. Collections.sort is
     * stable, so drivers with equal state keep the reversed input order. Example: A(1), B(2), C(1)
     * becomes C, B, A, then B, C, A. An empty list draws nothing.
     */
    private void sortAndShowDrivers(List<DriverInfo> drivers) {
        if (isCarLife() || isPark()) {
            return;
        }
        List<DriverInfo> clone = new ArrayList<DriverInfo>(drivers);
        Collections.reverse(clone);
        Collections.sort(clone, new Comparator<DriverInfo>() {
            @Override
            public int compare(DriverInfo frist, DriverInfo second) {
                return second.getState().compareTo(frist.getState());
            }
        });
        if (clone.size() == 0) {
            return;
        } else {
            driverMarker.setDrivers(clone);
        }
    }

    private void applyNearbyInfo(NearbyInfo info) {
        // Stored before the mode check, so CarLife and Park still keep the value for later Daijia
        // bubbles.
        this.nearbyInfo = info;
        if (isCarLife() || isPark()) {
            return;
        }
        setCityAndType(nearbyInfo != null ? nearbyInfo.getArriveTimeTxt() : "", -1);
        setWaiting(nearbyInfo != null && nearbyInfo.isLongDistance());
        updateMarkerView(true);

        // Off home level, long-distance info switches the appointment flag off, and the existing
        // overlay is redrawn so its tip shows the new text and loading state.
        if (!isHomeLevel) {
            if (nearbyInfo != null && nearbyInfo.isLongDistance()) {
                setAppointment(false);
            }
            if (mapLayerController != null) {
                drawMapOverlays(mapLayerController.getOrigin(), mapLayerController.getDestination(), false);
            }
        }
    }

    /**
     * Draws a driving route only while AppUtil.isActivityTop accepts the current top activity. The
     * old route is cleared first, and the padding is applied after the refresh.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onRouteEvent(RouteEvent event) {
        if (!AppUtil.isActivityTop(EDJApp.getInstance().getTopActivity())) {
            Logger.d(logTag, "home is not top");
            return;
        }
        if (event == null) {
            return;
        }
        DrivingRouteLine route = event.getData();

        routeOverlay.clearOverlays();
        routeOverlay.showRoute(route);
        routeOverlay.refreshOverlays();
        routeOverlay.setPadding(250, 300, 250, 1300);
    }

    /**
     * The park point whose fence is shown. It is package-private, and it is set by
     * runPendingRunnables and onPointSelected and cleared by mode switches.
     */
    Point highlightedPoint;
    private Point selectedPoint;
    private RequestHandle addressListRequest;

    /**
     * Implemented by the owner of this view to react to map-driven address changes, drags and
     * driver taps. Every call site checks for a null listener first.
     */
    public interface HomeMapCallback {
        void onAddressPanelReset();

        void onAddressChanged(AddressInfo2 address);

        void onMapStartMoving();

        void onDriverSelected(DriverInfo item);

    }

    @Event(runOn = ThreadType.MAIN)
    public void onStatusEvent(StatusEvent event) {
        if (event == null) {
            return;
        }
        // In Park mode a quiet status 4 goes to refreshParkLocation. Every other status goes to
        // switchMode, which acts only on 0 and 1 and always asks it to move the camera without
        // animation.
        int status = event.getData().intValue();

        if (isPark() && 4 == status) {
            refreshParkLocation(status);
        } else {
            switchMode(status, true, false);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSpecialOrderEvent(SpecialOrderEvent e) {
        specialOrderData = e.getData();
        applySpecialOrder();
    }

    /**
     * Acts only for modes 0 and 1. On home level it posts the update of the location dot, the
     * camera move, and an applyAddress (outside Park) with either the priceApi address or the
     * current one, depending on moveCamera. Off home level it redraws the route overlay with the
     * camera fitted.
     */
    public void switchMode(final int mode, final boolean moveCamera, final boolean animated) {
        if (mode == 0 || 1 == mode) {
            moveToCurrentLocation();
            if (isHomeLevel()) {
                final AddressInfo2 address = AppGlobals.priceApi.getCurrentAddress();
                if (address != null) {
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateLocationMarker(address.toLatLng(), mode);
                            AppGlobals.priceApi.refreshAddress();
                            if (moveCamera) {
                                moveCamera(address.toLatLng(), false, true);
                            } else if (currentAddress != null) {
                                moveCamera(currentAddress.toLatLng(), false, true);
                            }
                            if (isHomeLevel && !isPark()) {
                                if (moveCamera) {
                                    applyAddress(address, false, animated);
                                } else {
                                    applyAddress(currentAddress, false, animated);
                                }
                            }
                        }
                    });
                }
            } else if (mapLayerController != null) {
                drawMapOverlays(mapLayerController.getOrigin(), mapLayerController.getDestination(), true);
            }
        }
    }

    /**
     * Handles LocationErrorEvent on home level. For modes 0 and 1 it marks the current address
     * with state -2, which both bubble builders treat as "hide", and shows a network toast when
     * offline.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDriverSelectedEvent(LocationErrorEvent e) {
        if (e == null) {
            return;
        }

        if (!isHomeLevel) {
            return;
        }

        int mode = e.getData().intValue();
        if (mode == 0 || 1 == mode) {
            moveToCurrentLocation();
            if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
                ToastUtil.showMessage(R.string.check_network);
            }
            if (currentAddress != null) {
                currentAddress.state = -2;
                updateMarkers();
            }
        }

    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationRetry(LocationRetryEvent app) {
        int event = app.getData().intValue();
        if (event == 0 || 1 == event) {
            if (!isHomeLevel) {
                return;
            }
            moveToCurrentLocation();
        }
    }

    /**
     * Adopts the priceApi address directly on home level, without applyAddress, so no driver
     * request starts. The panel is reset before listeners are told about the change.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onAddressUpdated(LocationChangedEvent event) {
        if (event == null) {
            return;
        }
        if (!isHomeLevel) {
            return;
        }
        final int mode = event.getData().intValue();
        Logger.d("mark","onevent updateaddress " + AppGlobals.priceApi.getCurrentAddress());
        if (mode == 0 || 1 == mode) {
            moveToCurrentLocation();
            currentAddress = AppGlobals.priceApi.getCurrentAddress();
            if (listener != null) {
                listener.onAddressPanelReset();
                listener.onAddressChanged(currentAddress);
            }

            Logger.d("mark","updateLocationMarkView ------ onEvent(AddressSuccessEvent event)");
            updateMarkers();
        }

    }

    //定位失败
    @Event(runOn = ThreadType.MAIN)
    public void onAddressFailed(AddressFailedEvent event) {
        // State -3 marks a failed address lookup on home level. Listeners are notified even when
        // currentAddress is null.
        int status = event.getData().intValue();
        if (isHomeLevel) {
            if (status == 0 || 1 == status) {
                moveToCurrentLocation();
                if (currentAddress != null) {
                    Logger.d("mark","AddressFailedEvent");
                    currentAddress.state = -3;
                    updateMarkers();
                }

                if (listener != null) {
                    listener.onAddressChanged(currentAddress);
                }

            }
        } else {
            Logger.d("mark","map status isHomeMapLevel1 is false");
        }
    }

    /**
     * Moves only the location dot. Every mode except the quiet 4 also resets the zoom.
     */
    private void updateLocationMarker(LatLng loc, int mode) {
        if (loc == null) return;
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(loc.latitude)
                .longitude(loc.longitude).build();
        baiduMap.setMyLocationData(locData);
        if (4 != mode) {
            resetZoom();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onMyLocationEvent(MyLocationEvent event) {
        // Sets the location data and then the NORMAL configuration again on every event, matching
        // setupMap.
        final MyLocationData data = event.getData();
        baiduMap.setMyLocationData(data);

        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfiguration(config);
    }
}
