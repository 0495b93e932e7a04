/*
 * A custom Android view wraps a map SDK view and redraws it for four screen modes: nearby drivers,
 * finding a driver, connecting to a driver, and an order's path. The host picks a mode with
 * setViewType, which rebuilds the overlays, and then pushes data in through the public update
 * methods; each of those holds one reentrant lock. Location callbacks and map gestures trigger
 * nearby-driver and reverse-address network requests, and the results come back through an
 * EDJMapViewListener. The chosen point and the current address are shared with
 * ApplicationStatusManager. Points move between the app's LatLng type and the SDK's type through
 * helpers at the end of the file.
 */
package cn.obbetor.android.client.view;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.order.OrderDetailInfo;
import cn.obbetor.android.client.api.order.OrderStatusCode;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.beans.OrderPointsInfo;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetNearby;
import cn.obbetor.android.client.location.LocationListener;
import cn.obbetor.android.client.location.LocationManager;
import cn.obbetor.android.client.maps.DriverOverlay;
import cn.obbetor.android.client.maps.DriverOverlayListener;
import cn.obbetor.android.client.maps.OrderDetailOverlay;
import cn.obbetor.android.client.maps.OrderTraceOverlay;
import cn.obbetor.android.client.maps.SelectedLocationOverlay;
import cn.obbetor.android.client.maps.UserLocationOverlay;
import cn.obbetor.android.client.module.order.OrderSubmitInfo;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.MapViewUtils;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action3;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Besides drawing, the view is the listener for map touches, location results, driver-overlay taps
 * and the floating driver list, so all of these events come back into this one object.
 */
public class EDJMapView extends BaseView implements View.OnClickListener, DriverOverlayListener, LocationListener,
        MKMapTouchListener, DriversFloatLayerViewImpl.DriverTapedListener, View.OnTouchListener {

    /**
     * These mode values are the cases that setCurrentViewType switches on; any other value clears
     * every overlay and shows none.
     */
    public static final int VIEW_TYPE_NEARYBY = 0;
    public static final int VIEW_TYPE_FIND_DRIVER = 1;
    public static final int VIEW_TYPE_CONNECT_DRIVER = 2;
    public static final int VIEW_TYPE_ORDER_PATH = 3;

    private MapView mapView;
    private View btnRelocation;
    private View imgRelocation;
    private View pbRelocation;

    /**
     * The public update methods take this lock so that their overlay changes do not interleave;
     * because it is reentrant, a listener callback on the same thread that calls back into one of
     * them will not block.
     */
    private Lock updateLock = new ReentrantLock();

    private OrderDetailOverlay orderDetailOverlay;
    private UserLocationOverlay locationOverlay;
    private DriverOverlay driverOverlay;
    private MyLocationOverlay myLocationOverlay;
    private OrderTraceOverlay orderTraceOverlay;
    private SelectedLocationOverlay selectedLocationOverlay;

    private LoadingDialog waitingDialog;
    EDJMapViewListener listener;

    /**
     * The field starts at the nearby mode, but no overlay exists until setViewType is called,
     * because initView never calls setCurrentViewType.
     */
    private int currentViewType = VIEW_TYPE_NEARYBY;
    private String selectedPointName;
    /**
     * A point the user chose by long-press or by address; while it is set, driver searches and map
     * fitting use it in place of the current address.
     */
    private LatLng selectedPoint;
    private DriversFloatLayerViewImpl mDriversFLoatLayer;
    private PopupOverlay mPopupOverlay;
    /**
     * This flag lets hidePopUpInfo skip the SDK call when no bubble is showing, so it can run on
     * every touch without extra work.
     */
    private boolean isShowPopInfo = false;

    /**
     * The constructor registers this view as a location listener, so the host must call onDestroy
     * to unregister it.
     */
    public EDJMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The relocation button's image and progress bar start out matching the current locating
     * state, and the touch listener is set on the map so that any touch can dismiss the popup and
     * the floating list.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_edj_mapview, this);
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.regMapTouchListner(this);
        btnRelocation = findViewById(R.id.btn_relocation);
        imgRelocation = findViewById(R.id.img_relocation);
        pbRelocation = findViewById(R.id.pb_relocation);
        btnRelocation.setOnClickListener(this);
        LocationManager.addLocationListener(this);
        initMapViewSettings();
        // 移除缩放按钮
        removeScaleButton();
        updateLocationButtonState();
        mapView.setOnTouchListener(this);
        // 添加司机信息浮动view
        addDriverFloatLayer();
    }

    /**
     * The floating layer is added after the inflated layout, so it is the last child and fills and
     * covers the whole view; taps on its list come back through onFloatDriverTaped.
     */
    public void addDriverFloatLayer() {
        // 添加司机信息浮动view
        mDriversFLoatLayer = new DriversFloatLayerViewImpl(getContext());
        addView(mDriversFLoatLayer.getRootView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mDriversFLoatLayer.setDriverTapedListener(this);
    }

    /**
     * This relies on a fixed child position inside the map view rather than looking the control
     * up.
     */
    private void removeScaleButton() {
        mapView.removeViewAt(2);
    }

    /**
     * The host must forward its own lifecycle calls here, because the map view does not receive
     * them by any other route.
     */
    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        LocationManager.removeLocationListener(this);
        if (mapView != null) {
            mapView.destroy();
        }
    }

    /**
     * Changing the mode under the lock clears every overlay and then rebuilds only those the new
     * mode uses.
     */
    public void setViewType(final int viewType) {
        try {
            updateLock.lock();
            setCurrentViewType(viewType);
        } finally {
            updateLock.unlock();
        }
    }

    public void moveToPoint(final LatLng point) {
        try {
            updateLock.lock();
            MapViewUtils.moveToCenterAndZoom(mapView, toBaidu(point), true);
        } finally {
            updateLock.unlock();
        }
    }

    /**
     * Calling setCurrentViewType with the unchanged mode clears the map and creates a new driver
     * overlay, so only this driver is left. In the order-path mode no driver overlay is created
     * and nothing is drawn. The map is then fitted to the driver plus the user's point, taking the
     * chosen point first and the current address second; with neither, only the driver is fitted.
     */
    public void updateCurrentDriver(final DriverInfo driver) {
        try {
            updateLock.lock();
            if (driver == null) return;
            setCurrentViewType(currentViewType);
            if (driverOverlay != null) {
                List<DriverInfo> drivers = new ArrayList<DriverInfo>();
                drivers.add(driver);
                driverOverlay.updateDriverList(drivers, true);
                List<LatLng> points = new ArrayList<LatLng>();
                points.add(new LatLng(Double.valueOf(driver.getLatitude()), Double.valueOf(driver.getLongtitude())));
                LatLng myPoint = null;
                if (ApplicationStatusManager.getSelectedPoint() != null) {
                    myPoint = ApplicationStatusManager.getSelectedPoint();
                    points.add(myPoint);
                } else if (ApplicationStatusManager.getCurrentAddress() != null) {
                    myPoint = toLatLng(ApplicationStatusManager.getCurrentAddress().getPoint());
                    points.add(myPoint);
                }
                MapViewUtils.zoomToFitRoute(mapView, toBaidu(points), toBaidu(myPoint), null, true);
                mapView.refresh();
            }
        } finally {
            updateLock.unlock();
        }

    }

    /**
     * The order state picks one focus point: current for Accepted, arrive for Waiting, destination
     * for Destination, and the complete point for Completed, Completed1 or Driving. Only Accepted
     * shows the my-location marker, which is placed at the submitted position, so submitInfo must
     * be non-null in that state. When a focus point is found, its coordinates are written back
     * into orderDetail as strings before the overlay draws it.
     */
    public void updateOrderDetail(OrderSubmitInfo submitInfo, OrderDetailInfo orderDetail, OrderPointsInfo orderPoints,
            boolean scale, boolean isHistory) {
        try {
            updateLock.lock();
            if (orderDetailOverlay != null) {
                LatLng point = null;
                if (orderPoints != null && orderDetail != null) {
                    if (OrderStatusCode.Accepted.equals(orderDetail.getOrder_state_code())) {
                        if (orderPoints.getCurrentPoint() != null) {
                            point = orderPoints.getCurrentPoint();
                        }
                        showLocationOverlay();
                        updateLocation(new LatLng(submitInfo.getLatitude(), submitInfo.getLongitude()));
                    } else if (OrderStatusCode.Waiting.equals(orderDetail.getOrder_state_code())) {
                        if (orderPoints.getArrivePoint() != null) {
                            point = orderPoints.getArrivePoint();
                        }
                        hideLocationOverlay();
                    } else if (OrderStatusCode.Destination.equals(orderDetail.getOrder_state_code())) {
                        if (orderPoints.getDestinationPoint() != null) {
                            point = orderPoints.getDestinationPoint();
                        }
                        hideLocationOverlay();
                    } else if (OrderStatusCode.Completed.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Completed1.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Driving.equals(orderDetail.getOrder_state_code())) {
                        if (orderPoints.getCompletPoint() != null) {
                            point = orderPoints.getCompletPoint();
                        }
                        hideLocationOverlay();
                    } else {
                        hideLocationOverlay();
                    }
                    if (point != null) {
                        orderDetail.setLatitude(String.valueOf(point.latitude));
                        orderDetail.setLongitude(String.valueOf(point.longitude));
                    }
                }
                orderDetailOverlay.updateDetail(orderDetail, orderPoints, isHistory);
                // Fit every trace point when there is no detail, or when the order is completed
                // and scale is set; any other case just pans.
                if (orderDetail == null
                        || ((OrderStatusCode.Completed.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Completed1
                                .equals(orderDetail.getOrder_state_code())) && scale)) {
                    List<LatLng> points = new ArrayList<LatLng>();
                    if (orderPoints != null) {
                        if (orderPoints.getAcceptPoint() != null) {
                            points.add(orderPoints.getAcceptPoint());
                        }
                        if (orderPoints.getArrivePoint() != null) {
                            points.add(orderPoints.getArrivePoint());
                        }
                        if (orderPoints.getDestinationPoint() != null) {
                            points.add(orderPoints.getDestinationPoint());
                        }
                        if (orderPoints.getCompletPoint() != null) {
                            points.add(orderPoints.getCompletPoint());
                        }
                        // In this branch, isCancel is true whenever orderDetail is non-null, so
                        // the live current point is only added when there is no detail and the
                        // order is not historical.
                        boolean isCancel = orderDetail != null
                                && (OrderStatusCode.Completed.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Completed1
                                .equals(orderDetail.getOrder_state_code()));
                        if (!isHistory && !isCancel && orderPoints.getCurrentPoint() != null) {
                            points.add(orderPoints.getCurrentPoint());
                        }
                    }
                    if (orderDetail != null && OrderStatusCode.Accepted.equals(orderDetail.getOrder_state_code()) && ApplicationStatusManager.getCurrentAddress() != null) {
                        points.add(toLatLng(ApplicationStatusManager.getCurrentAddress().getPoint()));
                    }
                    // If no trace point is known, the map falls back to the current address, so
                    // zoomToFitRoute still gets at least one point when an address exists.
                    if (points.size() == 0 && ApplicationStatusManager.getCurrentAddress() != null) {
                        points.add(toLatLng(ApplicationStatusManager.getCurrentAddress().getPoint()));
                    }
                    /* 交易完成后缩放地图以显示所有轨迹点 */
                    MapViewUtils.zoomToFitRoute(mapView, toBaidu(points), null, null, true);
                } else {
                    // For example, in the Driving state with a known current point, the map
                    // centers on that point rather than on the complete point chosen above.
                    if (orderDetail != null
                            && (OrderStatusCode.Destination.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Driving
                                    .equals(orderDetail.getOrder_state_code()))
                            && orderPoints != null && orderPoints.getCurrentPoint() != null) {
                        /* 到达目的地或者开车都以当前点为中心 */
                        MapViewUtils.moveToPoint(mapView, toBaidu(orderPoints.getCurrentPoint()), true);
                    } else if (point != null) {
                        MapViewUtils.moveToPoint(mapView, toBaidu(point), true);
                    }
                }
            }
            // The refresh and the popup dismissal run even when the order detail overlay was never
            // created.
            mapView.refresh();
            hidePopUpInfo();
        } finally {
            updateLock.unlock();
        }

    }

    /**
     * A null trace is ignored; the trace only draws when the order-path mode has created its
     * overlay.
     */
    public void updateOrderTrace(OrderTraceInfo orderTrace) {
        try {
            updateLock.lock();
            if (orderTrace == null) return;
            if (orderTraceOverlay != null) {
                orderTraceOverlay.updateOrderTrace(orderTrace);
                mapView.refresh();
            }
            hidePopUpInfo();
        } finally {
            updateLock.unlock();
        }

    }

    /**
     * Relocation only applies to the nearby mode. It drops the chosen point both here and in
     * ApplicationStatusManager, so later searches use the current address. With no network it
     * reports NEARBY_STATUS_ERROR and stops; otherwise the location request's result arrives later
     * in onGetLocation or onFailed.
     */
    public void relocation() {
        try {
            updateLock.lock();
            if (currentViewType != VIEW_TYPE_NEARYBY) return;
            selectedPoint = null;
            ApplicationStatusManager.setSelectedPoint(null);
            hideSelectedLocationOverlay();
            if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
                onNearby(NetNearby.NEARBY_STATUS_ERROR, null);
                return;
            }
            LocationManager.requestLoc();
            updateLocationButtonState();
            hideFLoatDriversLayer();
            hidePopUpInfo();
        } finally {
            updateLock.unlock();
        }

    }

    /**
     * The popup and the floating list are hidden before the mode check, so even the order-path
     * mode dismisses them. When a point has been chosen, drivers are requested around it at once;
     * otherwise a new location fix is requested, and onGetLocation then searches around the
     * current address.
     */
    public void refreshDrivers() {
        try {
            updateLock.lock();
            hidePopUpInfo();
            hideFLoatDriversLayer();
            if (currentViewType == VIEW_TYPE_ORDER_PATH) return;
            if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
                hideWaiting();
                onNearby(NetNearby.NEARBY_STATUS_ERROR, null);
                return;
            }
            if (selectedPoint != null) {
                showWaiting();
                reqNearby(selectedPoint);
            } else {
                LocationManager.requestLoc();
                updateLocationButtonState();
            }
        } finally {
            updateLock.unlock();
        }

    }

    /**
     * In both the nearby and find-driver modes the address becomes the search point. Only the
     * nearby mode pins it and reports it to the listener. The pin is placed without a reverse
     * lookup (req is false) because the address already carries its name.
     */
    public void updateSelectedAddress(Address addr) {
        try {
            updateLock.lock();
            if (addr == null) return;
            if (currentViewType == VIEW_TYPE_NEARYBY || currentViewType == VIEW_TYPE_FIND_DRIVER) {
                selectedPoint = toLatLng(addr.getPoint());
                reqNearby(selectedPoint);
            }
            if (currentViewType == VIEW_TYPE_NEARYBY) {
                selectedPointName = addr.getName();
                showSelectedLocationOverlay(selectedPoint, false);
                updatePopAddress();
            }
        } finally {
            updateLock.unlock();
        }

    }

    public void setListener(EDJMapViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only the relocation button is wired to this handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_relocation:
                Logger.d("relocation", "btn_relocation clicked");
                relocation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapClick(GeoPoint geoPoint) {
    }

    @Override
    public void onMapDoubleClick(GeoPoint geoPoint) {

    }

    /**
     * A long-press in the nearby mode makes the pressed spot the chosen point, pins it, starts a
     * reverse lookup for its name and searches drivers around it; both answers arrive
     * asynchronously.
     */
    @Override
    public void onMapLongClick(GeoPoint geoPoint) {
        // 非附近司机视图下长按不做任何操作
        if (currentViewType != VIEW_TYPE_NEARYBY || geoPoint == null) {
            return;
        }
        selectedPoint = LatLng.fromGeoPoint(geoPoint);
        ApplicationStatusManager.setSelectedPoint(selectedPoint);
        Logger.d("relocation", "onMapLongClick" + selectedPoint.latitude + "  " + selectedPoint.longitude);
        showSelectedLocationOverlay(selectedPoint, true);
        reqNearby(selectedPoint);
    }

    /**
     * A busy driver (a state other than "0") gets a bubble and nothing else. For an idle driver,
     * the overlap check decides between the floating list of stacked drivers and passing the
     * single driver on to the listener.
     */
    @Override
    public void onDriverTaped(DriverInfo driver) {
        if (currentViewType != VIEW_TYPE_NEARYBY) return;
        /* 司机忙碌时显示气泡 */
        if (!"0".equals(driver.getState())) {
            showPopInfo(driver);
            return;
        }

        // 判断该司机点与某些点是否重合，如果重合，弹出重合的drivers列表
        List<DriverInfo> overlappingDrivers = getOverlappingDrivers(driver);
        if (overlappingDrivers.size() > 1) {
            /* 点击有两个司机则弹出浮动列表 */
            if (mDriversFLoatLayer != null) {
                mDriversFLoatLayer.showDrivers(overlappingDrivers);
            }
        } else {
            /* 单独处理点击事件 */
            if (listener != null) {
                listener.onDriverTaped(driver);
            }

        }

    }

    /**
     * A new popup overlay is created on each call and replaces the stored reference; the bubble
     * shows the driver's name followed by a fixed status text, and is offset 10 dp from the
     * driver's point.
     */
    private void showPopInfo(DriverInfo driverInfo) {
        mPopupOverlay = new PopupOverlay(mapView, null);
        LinearLayout llPopInfoItem = new LinearLayout(getContext());
        View view = View.inflate(getContext(), R.layout.busy_pop_info_item, llPopInfoItem);
        TextView mTvPopInfo = (TextView) view.findViewById(R.id.tv_pop_info);
        Spanned spanned = Html.fromHtml("<font color=\"#FFFFFF\">" + driverInfo.getName() + "</font>" + "<font color=\"#cccccc\">  正在为客户服务...</font>");
        mTvPopInfo.setText(spanned);
        GeoPoint point = new LatLng(driverInfo.getLatitude(), driverInfo.getLongtitude()).toGeoPoint();
        mPopupOverlay.showPopup(mTvPopInfo, point, DensityUtil.dp2px(EDJApp.getInstance(), 10));
        isShowPopInfo = true;
    }

    /**
     * The method projects each idle driver to screen pixels and compares marker rectangles. Both
     * points get the same shift, so the dx and dy below equal the raw pixel differences. The
     * tapped driver, if it is in the overlay's list, matches itself with dx = dy = 0, which is why
     * the caller checks for more than one result.
     */
    private List<DriverInfo> getOverlappingDrivers(DriverInfo inDriverInfo) {
        List<DriverInfo> overlLap = new ArrayList<DriverInfo>();

        // 如果没有司机信息
        if (driverOverlay.getDrivers() == null || driverOverlay.getDrivers().size() == 0) {
            overlLap = null;
        } else {

            // The projection reflects the current zoom, so the same two drivers can overlap at one
            // zoom and not at another.
            Projection projection = mapView.getProjection();
            GeoPoint center = new LatLng(inDriverInfo.getLatitude(), inDriverInfo.getLongtitude()).toGeoPoint();
            Point centerPoint = projection.toPixels(center, null);
            // 减去宽度的一半，离1/2左边的距离
            centerPoint.x = centerPoint.x - AppInfo.driverOverlayWidth / 2;
            // 一般箭头位于底部，所以减去整个高度
            centerPoint.y = centerPoint.y - AppInfo.driverOverlayHeight;

            for (DriverInfo driverInfo : driverOverlay.getDrivers()) {
                // 只考虑空闲司机
                if (!"0".equals(driverInfo.getState())) {
                    continue;
                }
                GeoPoint point = new LatLng(driverInfo.getLatitude(), driverInfo.getLongtitude()).toGeoPoint();
                Point pointOther = projection.toPixels(point, null);
                // 同样减去宽度的一半
                pointOther.x = pointOther.x - AppInfo.driverOverlayWidth / 2;
                // 同样减去整个高度
                pointOther.y = pointOther.y - AppInfo.driverOverlayHeight;

                // 如果重合判断，两点之间的高低坐标都是小于司机view的的宽度和高度
                if (Math.abs(centerPoint.x - pointOther.x) < AppInfo.driverOverlayWidth
                        && Math.abs(centerPoint.y - pointOther.y) < AppInfo.driverOverlayHeight) {
                    /**
                     * 这里还需要计算两个图标的重叠面积，重叠超过50%才算重合
                     */
                    float dx = Math.abs(centerPoint.x - pointOther.x); // 计算x坐标的差值
                    // For example, with a 60x80 marker, dx = 10 and dy = 20 give an overlap of 50
                    // * 60 = 3000, more than half of 4800, so they stack; dx = 30 and dy = 0 give
                    // 30 * 80 = 2400, which is not more than 2400, so they do not.
                    float dy = Math.abs(centerPoint.y - pointOther.y); // 计算y坐标的差值
                    // 计算重叠部分的宽和高,即图标大小减去两点的差值
                    float w = AppInfo.driverOverlayWidth - dx;
                    float h = AppInfo.driverOverlayHeight - dy;
                    // 计算重叠面积
                    float area = w * h;
                    if (area > AppInfo.driverOverlayWidth * AppInfo.driverOverlayHeight / 2) {
                        overlLap.add(driverInfo);
                    }
                }
            }

        }
        return overlLap;
    }

    public void hideFLoatDriversLayer() {
        if (mDriversFLoatLayer != null) mDriversFLoatLayer.hideSearch();
    }

    /**
     * A location failure is reported only in the nearby mode, but the button state is refreshed in
     * every mode so its spinner stops.
     */
    @Override
    public void onFailed() {
        if (currentViewType == VIEW_TYPE_NEARYBY) {
            onNearby(NetNearby.NEARBY_STATUS_LOCATEERROR, null);
            Logger.d("relocation", "onGetLocation failed");
            hideWaiting();
        }
        updateLocationButtonState();
    }

    /**
     * The fix itself is not read; both the marker and the search use the current address from
     * ApplicationStatusManager. The nearby mode moves the my-location marker there, and both the
     * nearby and find-driver modes search for drivers around it.
     */
    @Override
    public void onGetLocation(BDLocation location) {
        Logger.d("relocation", "onGetLocation success");
        if (currentViewType == VIEW_TYPE_NEARYBY) updateLocation(null);
        if (currentViewType == VIEW_TYPE_NEARYBY || currentViewType == VIEW_TYPE_FIND_DRIVER) {
            if (ApplicationStatusManager.getCurrentAddress() != null) reqNearby(toLatLng(ApplicationStatusManager.getCurrentAddress().getPoint()));
        }
        updateLocationButtonState();
    }

    /**
     * When the city name resolves, the current address is passed to the listener again so that its
     * displayed name can update.
     */
    @Override
    public void onGetCityName() {
        this.onAddressChanged(ApplicationStatusManager.getCurrentAddress());
    }

    /**
     * The my-location overlay is created once and kept, even through clearOverlay, which only
     * detaches it along with the rest of the overlay list.
     */
    private void showLocationOverlay() {
        if (myLocationOverlay == null) {
            myLocationOverlay = new MyLocationOverlay(mapView);
        }
        addOverlay(myLocationOverlay);
    }

    private void hideLocationOverlay() {
        if (myLocationOverlay != null) {
            removeOverlay(myLocationOverlay);
        }
    }

    /**
     * A null point means the current address, and with neither nothing changes. The marker is only
     * moved when its overlay has been created, and accuracy is set to zero.
     */
    private void updateLocation(LatLng point) {
        if (point == null && ApplicationStatusManager.getCurrentAddress() != null) point = toLatLng(ApplicationStatusManager.getCurrentAddress().getPoint());
        if (point != null && myLocationOverlay != null) {
            LocationData locData = new LocationData();
            locData.accuracy = 0;
            locData.latitude = point.latitude;
            locData.longitude = point.longitude;
            myLocationOverlay.setData(locData);
        }
    }

    /**
     * The driver overlay is added only when it is created. This still works after a mode change,
     * because clearOverlay sets this field to null and the next call builds a fresh overlay.
     */
    private void showDriverOverlay() {
        if (driverOverlay == null) {
            driverOverlay = new DriverOverlay(mapView);
            driverOverlay.setListener(this);
            addOverlay(driverOverlay);
        }
    }

    /**
     * The list update and the rescale are guarded separately, so a failure while replacing the
     * markers still lets the map refit and redraw.
     */
    private void updateDriverOverlay(List<DriverInfo> drivers) {
        if (mDriversFLoatLayer != null) {
            mDriversFLoatLayer.hideSearch();
        }
        if (driverOverlay != null) {
            try {
                driverOverlay.updateDriverList(drivers, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                scaleMapByDriversData();
                mapView.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Passing req as true also starts a reverse lookup, whose answer renames the pin through
     * updatePopAddress.
     */
    private void showSelectedLocationOverlay(LatLng point, boolean req) {
        if (selectedLocationOverlay == null) {
            selectedLocationOverlay = new SelectedLocationOverlay(mapView);
        }
        addOverlay(selectedLocationOverlay);
        selectedLocationOverlay.setData(point);
        if (req) reqAddress(point);
    }

    /**
     * Setting the field to null means the next show creates a new overlay instead of reusing the
     * cleared one.
     */
    private void hideSelectedLocationOverlay() {
        if (selectedLocationOverlay != null) {
            selectedLocationOverlay.clear();
            removeOverlay(selectedLocationOverlay);
            selectedLocationOverlay = null;
        }
    }

    private void showOrderDetailOverlay() {
        if (orderDetailOverlay == null) {
            orderDetailOverlay = new OrderDetailOverlay(mapView);
        }
        addOverlay(orderDetailOverlay);
    }

    public MapView getBaiduMapVIew() {
        return mapView;
    }

    private void showOrderTraceOverlay() {
        if (orderTraceOverlay == null) {
            orderTraceOverlay = new OrderTraceOverlay(mapView);
        }
        addOverlay(orderTraceOverlay);
    }

    /**
     * The chosen point and its name are wrapped as an Address for the listener; this runs both
     * after an address is picked and after a reverse lookup succeeds.
     */
    private void updatePopAddress() {
        if (selectedLocationOverlay != null) {
            selectedLocationOverlay.setData(selectedPoint);
        }
        Address address = new Address();
        address.setPoint(toBaidu(selectedPoint));
        address.setName(selectedPointName);
        onAddressChanged(address);
    }

    /**
     * Only drivers whose state is "0" are fitted, unless none have that state, in which case all
     * drivers are fitted. The user's point goes last, with the chosen point taking priority over
     * the current address. For example, idle A, busy B and chosen point S fit [A, S]; if both A
     * and B were busy, the fit would be [A, B, S].
     */
    private void scaleMapByDriversData() {
        List<LatLng> points = new ArrayList<LatLng>();
        if (driverOverlay != null) {
            for (DriverInfo driver : driverOverlay.getDrivers()) {
                if ("0".equalsIgnoreCase(driver.getState())) {
                    points.add(new LatLng(Double.valueOf(driver.getLatitude()), Double.valueOf(driver.getLongtitude())));
                }
            }
            // 如果有空闲司机则只考虑空闲司机位置，否则考虑全部司机位置
            if (points.isEmpty()) {
                for (DriverInfo driver : driverOverlay.getDrivers()) {
                    points.add(new LatLng(Double.valueOf(driver.getLatitude()),
                            Double.valueOf(driver.getLongtitude())));
                }
            }
        }

        LatLng myPoint = null;
        if (ApplicationStatusManager.getCurrentAddress() != null) {
            myPoint = toLatLng(ApplicationStatusManager.getCurrentAddress().getPoint());
        }
        if (selectedPoint != null) {
            myPoint = selectedPoint;
        }

        // 把我的位置放在最后
        points.add(myPoint);

        // toBaidu drops null entries, so with neither a chosen point nor an address, only the
        // drivers are fitted.
        MapViewUtils.zoomToFitRoute(mapView, toBaidu(points), toBaidu(myPoint), null, true);
    }

    /**
     * On success the name is stored and pushed to the pin and to the listener; on failure the
     * service's message is shown as a toast.
     */
    private void reqAddress(LatLng point) {
        NetNearby.getAddressWithPoint(point, new Action3<Integer, String, String>() {
            @Override
            public void run(Integer status, String address, String msg) {
                if (status == NetNearby.NEARBY_STATUS_SUCCESS) {
                    selectedPointName = address;
                    updatePopAddress();
                } else {
                    ToastUtil2.show(getContext(), msg);
                }
            }
        });
    }

    /**
     * Without a current address, the user's point is sent as (0, 0). In the callback the driver
     * overlay is updated in every mode, but only the nearby mode reports to the listener, and that
     * check uses the mode current when the answer arrives, not when the request was sent.
     */
    private void reqNearby(LatLng selectedPoint) {
        LatLng userPoint = new LatLng(0, 0);
        if (ApplicationStatusManager.getCurrentAddress() != null) userPoint = toLatLng(ApplicationStatusManager.getCurrentAddress().getPoint());
        showWaiting();
        NetNearby.reqNearby(UserStatusManager.getToken(), userPoint, selectedPoint, new Action3<Integer, List<DriverInfo>, String>() {
            @Override
            public void run(Integer state, List<DriverInfo> drivers, String msg) {
                hideWaiting();
                updateDriverOverlay(drivers);
                if (currentViewType == VIEW_TYPE_NEARYBY) onNearby(state, drivers);
            }
        });
    }

    /**
     * Every mode starts from cleared overlays. The connect-driver mode leaves the map's enabled
     * state as the previous mode set it, while find-driver disables it.
     */
    private void setCurrentViewType(int viewType) {
        clearOverlay();
        currentViewType = viewType;
        switch (currentViewType) {
            case VIEW_TYPE_NEARYBY:
                mapView.setEnabled(true);
                showDriverOverlay();
                showLocationOverlay();
                btnRelocation.setVisibility(View.VISIBLE);
                break;
            case VIEW_TYPE_FIND_DRIVER:
                mapView.setEnabled(false);
                showDriverOverlay();
                btnRelocation.setVisibility(View.GONE);
                break;
            case VIEW_TYPE_CONNECT_DRIVER:
                showDriverOverlay();
                btnRelocation.setVisibility(View.GONE);
                break;
            case VIEW_TYPE_ORDER_PATH:
                mapView.setEnabled(true);
                showOrderTraceOverlay();
                showOrderDetailOverlay();
                btnRelocation.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * 清除地图覆盖物的方法
     */
    public void clearOverlay() {
        // The overlay list is emptied first; each overlay is then cleared, and only the driver
        // overlay is discarded, while the order and trace overlays are kept for reuse.
        mapView.getOverlays().clear();

        if (driverOverlay != null) {
            driverOverlay.clear();
            removeOverlay(driverOverlay);
            driverOverlay = null;
        }

        if (orderDetailOverlay != null) {
            orderDetailOverlay.clear();
            removeOverlay(orderDetailOverlay);
        }

        if (orderTraceOverlay != null) {
            orderTraceOverlay.clear();
            removeOverlay(orderTraceOverlay);
        }

        if (selectedLocationOverlay != null) {
            selectedLocationOverlay.clear();
            removeOverlay(selectedLocationOverlay);
        }
    }

    /**
     * The only built-in control left is the scale bar; zooming is by gesture or double-tap.
     */
    private void initMapViewSettings() {
        mapView.showScaleControl(true);
        mapView.setBuiltInZoomControls(false);
        mapView.setDoubleClickZooming(true);
        MapController mapController = mapView.getController();
        // 支持缩放
        mapController.setZoomGesturesEnabled(true);
        // 支持拖动
        mapController.setScrollGesturesEnabled(true);
        // 不支持俯视手势
        mapController.setOverlookingGesturesEnabled(false);
        // 缩放以触摸点为中心
        mapController.setZoomWithTouchEventCenterEnabled(true);
        // 旋转以地图的中心为旋转center
        mapController.setRotateWithTouchEventCenterEnabled(false);

        // The map starts two levels below its maximum zoom; for a maximum of 19 that is 17.
        mapController.setZoom(mapView.getMaxZoomLevel() - 2);
    }

    private void onNearby(int state, List<DriverInfo> drivers) {
        if (listener != null) listener.onNearby(state, drivers);
    }

    private void onAddressChanged(Address address) {
        if (listener != null) listener.onAddressChanged(address);
    }

    /**
     * The loading dialog only appears in the nearby mode and is created once, on first use, while
     * hideWaiting dismisses it in any mode.
     */
    @Override
    public void showWaiting() {
        if (currentViewType != VIEW_TYPE_NEARYBY) return;
        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog(getContext());
        }
        waitingDialog.showDefault();
    }

    @Override
    public void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.dismiss2();
        }
    }

    /**
     * The contains check keeps one overlay from being added twice, for example when the same mode
     * is set again.
     */
    private void addOverlay(Overlay overlay) {
        if (!mapView.getOverlays().contains(overlay)) {
            mapView.getOverlays().add(overlay);
        }
    }

    private void removeOverlay(Overlay overlay) {
        if (mapView.getOverlays().contains(overlay)) {
            mapView.getOverlays().remove(overlay);
        }
    }

    /**
     * While a location fix is in progress the button is disabled and the progress bar replaces the
     * icon, so repeated taps cannot start overlapping requests.
     */
    private void updateLocationButtonState() {
        if (LocationManager.isLocating()) {
            btnRelocation.setEnabled(false);
            imgRelocation.setVisibility(View.GONE);
            pbRelocation.setVisibility(View.VISIBLE);
        } else {
            btnRelocation.setEnabled(true);
            imgRelocation.setVisibility(View.VISIBLE);
            pbRelocation.setVisibility(View.GONE);
        }
    }

    /**
     * Picking from the floating list closes the list first, then treats the pick like a tap on a
     * lone driver.
     */
    @Override
    public void onFloatDriverTaped(DriverInfo driverInfo) {
        hideFLoatDriversLayer();
        if (listener != null) {
            listener.onDriverTaped(driverInfo);
        }
    }

    /**
     * Any touch on the map dismisses the bubble and the floating list; the event is then passed to
     * the map, and the map's result is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hidePopUpInfo();
        hideFLoatDriversLayer();
        return mapView.onTouchEvent(event);
    }

    public void hidePopUpInfo() {
        if (mPopupOverlay != null && isShowPopInfo) {
            mPopupOverlay.hidePop();
            isShowPopInfo = false;
        }
    }

    // The app's own points and the map SDK's points are converted here.
    private static LatLng toLatLng(com.baidu.mapapi.model.LatLng p) {
        return p == null ? null : new LatLng(p.latitude, p.longitude);
    }

    /**
     * A null point converts to null, so callers can pass an optional point straight through.
     */
    private static com.baidu.mapapi.model.LatLng toBaidu(LatLng p) {
        return p == null ? null : new com.baidu.mapapi.model.LatLng(p.latitude, p.longitude);
    }

    /**
     * Null entries are skipped, so the result may be shorter than the input; for example [A, null]
     * becomes [A].
     */
    private static List<com.baidu.mapapi.model.LatLng> toBaidu(List<LatLng> points) {
        List<com.baidu.mapapi.model.LatLng> list = new ArrayList<com.baidu.mapapi.model.LatLng>();
        for (LatLng p : points) {
            if (p != null) list.add(toBaidu(p));
        }
        return list;
    }
}
