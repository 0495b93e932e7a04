/*
 * Drives a Baidu synchronized order map for one order, showing the car, start and end markers, the
 * route and the info window above the car. create builds the RoleOptions, and start hands them,
 * with the shared DisplayOptions, to a SynchronizationDisplayManager. setOrderState forwards a
 * numeric state to the manager. The route callback, updateFee and updateFeeAndTime store new
 * values and post refreshByState to the UI handler, which redraws the car info window. start must
 * run before any method that uses displayManager, and release clears the options and map
 * references, so nothing should be called on the object after it.
 */
package cn.obbetor.android.client.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.module.maps.syncmap.ArrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.DrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.PointMarkView;
import cn.obbetor.android.client.module.maps.syncmap.WaitingPointInfoView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.synchronization.DisplayOptions;
import com.baidu.mapapi.synchronization.RoleOptions;
import com.baidu.mapapi.synchronization.SyncCoordinateConverter;
import com.baidu.mapapi.synchronization.SynchronizationConstants;
import com.baidu.mapapi.synchronization.SynchronizationDisplayListener;
import com.baidu.mapapi.synchronization.SynchronizationDisplayManager;
import com.baidu.mapapi.synchronization.histroytrace.HistoryTraceData;
import com.baidu.mapapi.synchronization.histroytrace.HistoryTraceDisplayOptions;
import com.baidu.mapapi.synchronization.histroytrace.HistoryTraceManager;
import com.baidu.mapapi.synchronization.histroytrace.HistoryTraceQueryOptions;
import com.baidu.mapapi.synchronization.histroytrace.OnHistoryTraceListener;

import java.util.List;

/**
 * 百度订单同步地图管理类
 */
public class OrderSyncMapDisplay implements StatusCodes {

    private static final String TAG = "e";

    // 订单同步地图显示属性
    private DisplayOptions displayOptions = new DisplayOptions();
    /**
     * 百度地图
     */
    private BaiduMap baiduMap;
    /**
     * 百度地图View
     */
    private MapView mapView;
    /**
     * 当前context
     */
    private Context context;
    /**
     * 百度同步地图接口
     */
    private SynchronizationDisplayManager displayManager;
    /**
     * Built once in the constructor. queryHistoryTrace also reads the order id and user id from
     * it.
     */
    private RoleOptions roleOptions;
    /**
     * 订单id
     */
    private String orderId;
    /**
     * 司机id
     */
    private String driverId;
    /**
     * Kept so that updateEndPosition can compare a new end point with the current one.
     */
    private LatLng startPosition;
    private LatLng endPosition;
    private LatLng driverPosition;
    /**
     * 起点名称
     */
    private String startPositionName;
    private String endPositionName;
    /**
     * 预计时间
     */
    private float etaMinutes;
    /**
     * Holds the surplusDistance value from the same route callback.
     */
    private long etaSeconds;
    /**
     * 已计费用
     */
    private float fee;
    /**
     * 收费描述
     */
    private String feeDescription;
    /**
     * Only updateFeeAndTime sets this and timeDuration. Only the time-combo branch of
     * updateDrivingInfoWindow reads them.
     */
    private long timeCost;
    private long timeDuration;
    /**
     * 地图规划监听器
     */
    private SynchronizationDisplayListener displayListener;

    /**
     * Created lazily by queryHistoryTrace through initHistoryTrace.
     */
    private HistoryTraceManager historyTraceManager;
    private OnHistoryTraceListener historyTraceListener;

    /**
     * Last state given to setOrderState. It stays null until then, and refreshByState does nothing
     * while it is null.
     */
    private OrderState orderState;
    /**
     * The arriving and waiting views are created once and reused. The driving view is rebuilt on
     * every refresh.
     */
    private ArrivingPointInfoView arrivingInfoView;
    private DrivingPointInfoView drivingInfoView;
    private WaitingPointInfoView waitingInfoView;

    /**
     * A null value makes isTimeComboOrder return true.
     */
    private OrderType bookingType;

    private OrderSyncMapDisplay(OrderType bookingType, String orderId, String name, LatLng startPosition, LatLng endPosition, LatLng driverPosition, String
            startPositionName, String endPositionName) {
        this.bookingType = bookingType;
        this.orderId = orderId;
        // Derives the driver id from the order id, for example order "123" gives "driver_123".
        this.driverId = String.format("driver_%s", orderId);
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.driverPosition = driverPosition;
        this.startPositionName = startPositionName;
        this.endPositionName = endPositionName;
        // The role options must exist before start, because start builds the display manager from
        // them.
        this.roleOptions = buildRoleOptions(orderId, driverId, startPosition, endPosition, driverPosition, startPositionName, endPositionName);

        Logger.d("baidu",
                new StringBuilder().append(" >>> orderId:").append(orderId).append(" mDriverId:").append(driverId).append(" startPosition:").append(startPosition).append(" endPosition:").append
                        (endPosition).append(" driverPosition:").append(driverPosition).append(" startPositionName:").append(startPositionName).append(" endPositionName:")
                        .append(endPositionName).toString());
    }

    /**
     * 创建同步地图显示对象
     */
    public static OrderSyncMapDisplay create(OrderType bookingType, String orderId, String name, LatLng startPosition, LatLng endPosition, LatLng driverPosition, String
            startPositionName, String endPositionName) {
        return new OrderSyncMapDisplay(bookingType, orderId, name, startPosition, endPosition, driverPosition, startPositionName, endPositionName);
    }

    // 开启地图
    public void start(Context context, BaiduMap baiduMap, MapView mapView) {
        // The references are stored first because initPointMarkers builds its marker views with
        // this context.
        this.context = context;
        this.baiduMap = baiduMap;
        this.mapView = mapView;

        // Marker icons and flags are written into displayOptions before the manager is built, so
        // the manager starts with them.
        initPointMarkers();

        this.displayListener = new RoutePlanListener();
        this.displayManager = new SynchronizationDisplayManager(this.context, this.baiduMap, this.roleOptions, this.displayOptions);
        this.displayManager.registerSynchronizationDisplayListener(displayListener);
        // This must follow the manager's construction, because setDriverFreshFrequency
        // dereferences displayManager.
        this.setDriverFreshFrequency(3);
    }

    private void initPointMarkers() {
        initMarkers(this);
    }

    private void initHistoryTrace() {
        this.historyTraceManager = new HistoryTraceManager();
        this.historyTraceListener = new HistoryTraceListener();
        this.historyTraceManager.setOnHistoryTraceListener(this.historyTraceListener);
    }

    /**
     * Queries the trace of a finished order. Role type 0 matches buildRoleOptions, and query state
     * 4 and current state 5 are the same numbers that setOrderState sends for Driving and for the
     * completed states. The result arrives in HistoryTraceListener.
     */
    private void queryHistoryTrace() {
        if (historyTraceManager == null) {
            initHistoryTrace();
        }

        HistoryTraceQueryOptions options = new HistoryTraceQueryOptions();
        options.setRoleType(0);

        options.setOrderId(this.roleOptions.getOrderId());
        options.setUserId(this.roleOptions.getUserId());

        options.setQueryOrderState(4); // 服务中
        options.setCurrentOrderState(5); // 已完成

        this.historyTraceManager.queryHistoryTraceData(options);
    }

    /**
     * Makes only the car marker clickable. Each marker is checked for null because the manager may
     * not have created it yet.
     */
    private void updateMarkerClickable() {
        if (this.displayManager.getCarMarker() != null) {
            this.displayManager.getCarMarker().setClickable(true);
        }

        if (this.displayManager.getStartPositionMarker() != null) {
            this.displayManager.getStartPositionMarker().setClickable(false);
        }
        if (this.displayManager.getEndPositionMarker() != null) {
            this.displayManager.getEndPositionMarker().setClickable(false);
        }
    }

    private void updateArrivingInfoWindow() {
        if (arrivingInfoView == null) {
            ArrivingPointInfoView view = new ArrivingPointInfoView(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            arrivingInfoView = view;
        }
        // Passes etaMinutes to the distance-from-user format and etaSeconds to the arrival format,
        // then refreshes the reused view before handing it to the manager.
        arrivingInfoView.setDistance(TripTextFormatter.INSTANCE.formatDistanceFromUser(etaMinutes)).setArrivalTime(TripTextFormatter.INSTANCE.formatArrivalEta(etaSeconds)).refresh();
        this.displayManager.updateCarPositionInfoWindowView(arrivingInfoView);
    }

    /**
     * Mirrors the car info window flag in displayOptions. It starts true to match the options'
     * assumed default, and updateDrivingInfoWindow compares against it so that it pushes options
     * only when visibility actually changes.
     */
    boolean carInfoWindowVisible = true;

    private OrderSyncMapDisplay setCarInfoWindowVisible(boolean visible) {
        carInfoWindowVisible = visible;
        displayOptions.showCarInfoWindow(visible);
        return this;
    }

    /**
     * Does nothing before start, so chained setters can still run beforehand.
     */
    private OrderSyncMapDisplay applyDisplayOptions() {
        if (displayManager != null) {
            displayManager.updateDisplayOptions(displayOptions);
        }
        return this;
    }


    /**
     * Consumes every marker click by returning true. It opens feeDescription only when the clicked
     * marker's coordinates exactly equal the car marker's coordinates. updateDrivingInfoWindow
     * registers it.
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {

            if (marker != null && displayManager != null) {
                Marker carMarker = displayManager.getCarMarker();
                if (carMarker != null) {
                    LatLng pos = marker.getPosition();
                    LatLng carPos = carMarker.getPosition();
                    if (isSamePosition(pos, carPos)) {
                        AppGlobals.orderApi.openUrlWithFlag(feeDescription, false);
                    }
                }
            }

            return true;
        }
    };

    private void updateDrivingInfoWindow() {
        // A time-combo order checks timeCost, timeDuration and fee. Other orders check the two
        // route values and fee.
        boolean allValuesEmpty = false;
        if (isTimeComboOrder()) {
            allValuesEmpty = (timeCost == 0 && timeDuration == 0 && fee == 0);
        } else {
            allValuesEmpty = (etaMinutes == 0 && etaSeconds == 0 && fee == 0);
        }
        // Visibility changes only when the flag contradicts the data. For example, all values zero
        // while the flag is true means true == true, so the window is hidden and the options are
        // pushed. Nonzero data while the flag is false means false == false, so it is shown. When
        // the two differ, the state is already consistent and nothing is pushed.
        if (allValuesEmpty == carInfoWindowVisible) {
            setCarInfoWindowVisible(!allValuesEmpty);
            applyDisplayOptions();
        }
        // While the window is hidden, no view is built and the click listener is not registered.
        if (!carInfoWindowVisible) {
            return;
        }

        drivingInfoView = null;

        // A fresh view is inflated on each call instead of reusing the old one.
        DrivingPointInfoView view = new DrivingPointInfoView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        drivingInfoView = view;

        // Each zero value becomes an empty string, so its field shows blank while the others still
        // display.
        if (isTimeComboOrder()) {
            drivingInfoView.setDistance(timeCost == 0 ? "" : TripTextFormatter.INSTANCE.formatMileage(timeCost)).setDuration(timeDuration == 0 ? "" : TripTextFormatter.INSTANCE.formatServiceDuration(timeDuration))
                    .setFee(fee == 0 ? "" : TripTextFormatter.INSTANCE.formatDistance(fee)).refresh();
        } else {
            drivingInfoView.setDistance(etaMinutes == 0 ? "" : TripTextFormatter.INSTANCE.formatDistanceToDestination(etaMinutes)).setDuration(etaSeconds == 0 ? "" : TripTextFormatter
                    .INSTANCE.formatRemainingMinutes(etaSeconds)).setFee(fee == 0 ? "" : TripTextFormatter.INSTANCE.formatDistance(fee)).refresh();
        }
        this.displayManager.updateCarPositionInfoWindowView(drivingInfoView);

        // Exception and Error are both caught and only printed, so a failed listener registration
        // cannot break the refresh that called this method.
        try {
            this.baiduMap.setOnMarkerClickListener(markerClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the end marker bitmap from the current end name and pushes the options right away.
     */
    private void showEndMarker() {
        PointMarkView view = new PointMarkView(context);
        view.setPointName(getEndPositionName()).setIconRes(R.drawable.map_sign_down).refresh();
        setEndPositionIcon(SyncMarkerIcons.createIcon(view));
        applyDisplayOptions();
    }

    /**
     * Runs the refresh on Globals.UI_HANDLER. The SDK callbacks and the public update methods can
     * therefore all schedule it, and it runs after the current work on that handler.
     */
    private void postRefresh() {
        Globals.UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                refreshByState();
            }
        });
    }

    private void refreshByState() {

        // The null checks cover two cases: a refresh posted before setOrderState, and one that
        // runs after release has cleared displayOptions.
        if (orderState == null || displayOptions == null) {
            return;
        }
        // Only Driving redraws the car info window. The calling, booking, accepted and waiting
        // states leave the map unchanged. Any other state, including the completed states that
        // setOrderState posts a refresh for, hides the car, both position icons and the route,
        // then pushes the options.
        switch (orderState) {
            case Calling1:
            case Calling2:
            case Calling3:
            case Booking:
                break;
            case Accepted:
                break;
            case Waiting:
                break;
            case Driving:
                updateDrivingInfoWindow();
                break;
            default:
                disableCarDisplay().setStartPositionIconVisible(false).setEndPositionIconVisible(false).setRoutePlanVisible(false).applyDisplayOptions();
                break;
        }
    }

    private void updateWaitingInfoWindow() {
        if (waitingInfoView == null) {
            WaitingPointInfoView view = new WaitingPointInfoView(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            waitingInfoView = view;
        }
        // Reuses the cached waiting view and hands it to the manager without filling in any
        // values.
        this.displayManager.updateCarPositionInfoWindowView(waitingInfoView);
    }

    /**
     * Turns off the car icon, its inclusion in the visible span, the 3D marker and the info
     * window. Only the flags change, and the caller must push them.
     */
    private OrderSyncMapDisplay disableCarDisplay() {
        this.displayOptions.showCarIcon(false);
        this.displayOptions.showCarIconInSpan(false);
        this.displayOptions.set3DCarMarkerEnable(false);
        setCarInfoWindowVisible(false);
        return this;
    }

    /**
     * 设置是否显示导航路径线
     *
     * @param show: 是否显示导航路径线,true:显示,false:不显示
     */
    private OrderSyncMapDisplay setRoutePlanVisible(boolean show) {
        this.displayOptions.showRoutePlan(show);
        return this;
    }

    /**
     * 设置是否显示终点图标
     *
     * @param visible:
     *         true:显示，false:不显示
     */
    public OrderSyncMapDisplay setEndPositionIconVisible(boolean visible) {
        this.displayOptions.showEndPositionIcon(visible);
        return this;
    }

    public OrderSyncMapDisplay setStartPositionIconVisible(boolean visible) {
        this.displayOptions.showStartPositionIcon(visible);
        return this;
    }

    /**
     * 设置车辆显示marker模式
     *
     * @param isEmptyIcon
     *         是否为空闲状态的车辆Icon,true:空闲状态的车辆Icon,false:非空闲状态的车辆Icon
     */
    private OrderSyncMapDisplay setCarMarkerMode(boolean isEmptyIcon) {
        // In empty mode the flat car icon is hidden and the 3D marker is enabled. In normal mode
        // the flat icon is shown and kept in span, and 3D is off.
        if (isEmptyIcon) {
            this.setCarIcon(SyncMarkerIcons.emptyIcon());
            this.displayOptions.showCarIcon(false);
            this.displayOptions.showCarIconInSpan(false);
            this.displayOptions.set3DCarMarkerEnable(true);
        } else {
            this.setCarIcon(SyncMarkerIcons.carIcon());
            this.displayOptions.showCarIcon(true);
            this.displayOptions.showCarIconInSpan(true);
            this.displayOptions.set3DCarMarkerEnable(false);
        }
        return this;
    }


    /**
     * Builds the start icon (map_sign_up) and end icon (map_sign_down) from the position names.
     * Both icons start hidden, along with the passenger icon. It selects the non-empty car mode
     * and a route width of 16.
     */
    private void initMarkers(OrderSyncMapDisplay disp) {
        if (disp == null) {
            return;
        }
        {
            PointMarkView view = new PointMarkView(context);
            view.setPointName(disp.getStartPositionName()).setIconRes(R.drawable.map_sign_up).refresh();
            disp.setStartPositionIcon(SyncMarkerIcons.createIcon(view));
        }
        {
            PointMarkView view = new PointMarkView(context);
            view.setPointName(disp.getEndPositionName()).setIconRes(R.drawable.map_sign_down).refresh();
            disp.setEndPositionIcon(SyncMarkerIcons.createIcon(view));
        }
        disp.setStartPositionIconVisible(false);
        disp.setEndPositionIconVisible(false);
        disp.setCarMarkerMode(false);
        disp.setPassengerIconVisible(false);
        disp.setRouteLineWidth(16);
    }

    public void setPassengerIconVisible(boolean visible) {
        // Only changes the option. The map is updated the next time the options are pushed.
        this.displayOptions.showPassengereIcon(visible);
    }

    /**
     * 调用地图的pasue方法
     */
    public void pause() {
        // Like resume, this needs start to have run.
        this.displayManager.onPause();
    }

    /**
     * 调用地图的resume方法
     */
    public void resume() {
        this.displayManager.onResume();
    }

    public void setEndPositionIcon(BitmapDescriptor endPositionIcon) {
        this.displayOptions.setEndPositionIcon(endPositionIcon);
        // Z-index 11 keeps the start and end markers below the car marker, whose z-index is 13.
        this.displayOptions.setEndPositionMarkerZIndex(11);
        this.displayOptions.setEndPositionInfoWindowZIndex(11);
    }

    public void setStartPositionIcon(BitmapDescriptor startPositionIcon) {
        this.displayOptions.setStartPositionIcon(startPositionIcon);
        this.displayOptions.setStartPositionMarkerZIndex(11);
        this.displayOptions.setStartPositionInfoWindowZIndex(11);
    }

    /**
     * page destroy
     */
    public void release() {
        // This runs before displayOptions is set to null, because it writes to that object.
        setCarInfoWindowVisible(false);
        if (this.displayManager != null) {
            // The listener is unregistered before the manager is released, so no route callback
            // reaches this object afterwards.
            this.displayManager.unRegisterSynchronizationDisplayListener(this.displayListener);
            this.displayManager.release();
        }
        if (this.historyTraceManager != null) {
            this.historyTraceManager.release();
        }
        // After this point the setters that touch displayOptions would fail with a
        // NullPointerException, and refreshByState returns early.
        this.displayOptions = null;
        this.displayListener = null;

        this.arrivingInfoView = null;
        this.waitingInfoView = null;
        this.drivingInfoView = null;

        this.baiduMap = null;
        this.mapView = null;
        this.context = null;
    }

    /**
     * 设置结束位置infowindow显示的view
     */
    public void setEndPositionInfoWindow(View view) {
        this.displayOptions.setEndPositionInfoWindowView(view);
    }

    /**
     * 设置开始位置infowindow显示的view
     */
    public void setStartPositionInfoWindow(View view) {
        this.displayOptions.setStartPositionInfoWindowView(view);
    }

    /**
     * 设置路径线的宽度
     */
    private void setRouteLineWidth(int width) {
        this.displayOptions.setRouteLineWidth(width);
    }

    // --------------------------------------getter
    // methods------------------------------------------

    public String getEndPositionName() {
        return endPositionName;
    }

    public String getStartPositionName() {
        return startPositionName;
    }

    // --------------------------------------setter
    // methods------------------------------------------

    /**
     * 设置车辆位置数据更新的频率
     */
    public void setDriverFreshFrequency(int frequency) {
        // Needs displayManager. start calls this with 3.
        this.displayManager.setDriverPositionFreshFrequency(frequency);
    }


    /**
     * 设置车辆marker图标
     */
    public OrderSyncMapDisplay setCarIcon(BitmapDescriptor carIcon) {
        this.displayOptions.setCarIcon(carIcon);
        // Z-index 13 puts the car and its info window above the start and end markers, which use
        // 11.
        this.displayOptions.setCarPositionMarkerZIndex(13);
        this.displayOptions.setCarPositionInfoWindowZIndex(13);
        return this;
    }

    /**
     * 设置车辆移动过程中marker显示的icon集合，已设置过时不覆盖
     */
    public OrderSyncMapDisplay setCarIconList(List<BitmapDescriptor> carMarkerIconList) {
        this.displayOptions.setCarPositionMarkerZIndex(13);
        this.displayOptions.setCarPositionInfoWindowZIndex(13);
        // A list that is already present and non-empty is kept, and only a null or empty list is
        // replaced.
        if (this.displayOptions.get3DCarMarkerIconList() == null || this.displayOptions.get3DCarMarkerIconList().size() == 0) {
            this.displayOptions.set3DCarMarkerIconList(carMarkerIconList);
        }
        return this;
    }

    public void setCarInfoWindowView(View view) {
        this.displayOptions.setCarInfoWindowView(view);
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        this.displayOptions.setMapViewPadding(left, top, right, bottom);
    }

    // --------------------------------------private
    // methods------------------------------------------

    /**
     * 构建同步的基本参数，为空的参数不设置
     *
     * @param orderId
     *         :String, 订单id
     * @param driverId
     *         :String,司机id
     * @param startPosition
     *         :LatLng ,开始位置经纬度
     * @param endPosition
     *         :LatLng, 结束位置经纬度
     * @param driverPosition
     *         :LatLng, 司机位置经纬度
     * @param startPositionName
     *         :String, 起点名称
     * @param endPositionName
     *         :String, 终点名称
     */
    private RoleOptions buildRoleOptions(String orderId, String driverId, LatLng startPosition, LatLng endPosition, LatLng driverPosition, String startPositionName, String endPositionName) {
        // Every order uses the same fixed user id, role type 0, the normal order type and BD09LL
        // coordinates. Ids are skipped when null or empty. Positions and names are skipped only
        // when null, so an empty name is still passed on.
        RoleOptions options = new RoleOptions();
        options.setUserId("edj888888");
        options.setRoleType(0);
        options.setOrderType(SynchronizationConstants.OrderType.NORMAL_ORDER);
        options.setCoordType(SyncCoordinateConverter.CoordType.BD09LL);

        if (!TextUtils.isEmpty(orderId)) {
            options.setOrderId(orderId);
        }
        if (!TextUtils.isEmpty(driverId)) {
            options.setDriverId(driverId);
        }
        if (startPosition != null) {
            options.setStartPosition(startPosition);
        }
        if (startPositionName != null) {
            options.setStartPositionName(startPositionName);
        }
        if (endPosition != null) {
            options.setEndPosition(endPosition);
        }
        if (endPositionName != null) {
            options.setEndPositionName(endPositionName);
        }
        if (driverPosition != null) {
            options.setDriverPosition(driverPosition);
        }

        return options;
    }


    /**
     * 地图规划和Marker监听器
     */
    private class RoutePlanListener implements SynchronizationDisplayListener {

        /**
         * Car position updates are ignored here. The manager draws the car itself.
         */
        @Override
        public void onDriverPositionUpdated(LatLng driverPo, long duration) {
        }

        @Override
        public void onRoutePlanInfoFreshFinished(float eta, long surplusDistance) {
            // Time-combo orders ignore the route values, so their info window shows time and fee
            // only.
            if (isTimeComboOrder()) {
                return;
            }

            Log.i(TAG, String.format("mySync eta: %f, %d", eta, surplusDistance));
            // Compares exactly with the stored pair, so a repeated callback such as (5.0, 1200)
            // after (5.0, 1200) posts no refresh.
            if (eta == etaMinutes && surplusDistance == etaSeconds) {
                Log.i(TAG, String.format("mySync eta: 值无变化 不更新"));
                return;
            }
            etaMinutes = eta;
            etaSeconds = surplusDistance;
            postRefresh();

        }

        @Override
        public void onSynchronizationProcessResult(int statusCode, String obj) {
            // Status results are only logged.
            Log.e("MySyncDisplayListener", statusCode + " " + obj);

        }
    }

    /**
     * 历史轨迹查询监听器
     */
    private class HistoryTraceListener implements OnHistoryTraceListener {

        @Override
        public void onQueryHistroyTraceData(int statusCode, String statusMessage, HistoryTraceData historyTraceData) {
            if (historyTraceData != null) {
                Logger.d(TAG, "onQueryHistroyTraceData historyTraceData = " + historyTraceData.toString());
            }

            // Renders the trace only for status 0, and only while the manager has not been
            // cleared.
            if (statusCode == 0) {
                HistoryTraceDisplayOptions options = new HistoryTraceDisplayOptions();
                if (historyTraceManager != null) {
                    historyTraceManager.renderHistoryTrace(baiduMap, historyTraceData, options, 5);
                }
            }

        }

        @Override
        public void onRenderHistroyTrace(int statusCode, String statusMessage) {
            Log.e(TAG, "onRenderHistroyTrace status = " + statusCode + "; message = " + statusMessage);

        }

    }

    private boolean isSamePosition(LatLng pos1, LatLng pos2) {

        // Two nulls count as the same position, and one null does not. Coordinates are compared
        // with exact double equality and no tolerance.
        if (pos1 == null && pos2 == null) {
            return true;
        }

        if (pos1 == null || pos2 == null) {
            return false;
        }

        if ((pos1.longitude == pos2.longitude) && (pos1.latitude == pos2.latitude)) {
            return true;
        }

        return false;
    }

    /**
     * Requires a non-null state and a started manager. Calling and booking map to 1, Accepted to
     * 2, Waiting to 3, Driving to 4, and the completed, settled and destination states to 5.
     */
    public void setOrderState(OrderState orderState) {
        this.orderState = orderState;
        switch (orderState) {
            case Calling1:
            case Calling2:
            case Calling3:
            case Booking:
                displayManager.updateOrderState(1);
                break;
            case Accepted:
                displayManager.updateOrderState(2);

                break;
            case Waiting:
                displayManager.updateOrderState(3);

                break;
            case Driving:
                displayManager.updateOrderState(4);
                break;
            case Completed:
            case Completed1:
            case Settled:
            case Destination:
                displayManager.updateOrderState(5);
                // Only the finishing states post a refresh, and refreshByState then hides the car,
                // the icons and the route through its default branch.
                postRefresh();
                break;
            default:
                // A state not listed here pushes the current options without changing the state
                // number.
                displayManager.updateDisplayOptions(displayOptions);
                break;
        }
    }

    public void updateEndPosition(LatLng endPoint, String endPositionName) {
        // Updates when the point differs, when the new name differs, or when the new name is null,
        // so a null name always triggers an update.
        if (!isSamePosition(endPosition, endPoint) || endPositionName == null || !endPositionName.equals(this.endPositionName)) {
            this.endPosition = endPoint;
            this.endPositionName = endPositionName;
            if (displayManager != null) {
                displayManager.updateOrderEndPositionInfo(endPoint, endPositionName, null, SyncMarkerIcons.endPositionMarker);
            }
            // Re-fits the visible span after every accepted change. This needs displayManager,
            // even though the update call above checks it for null.
            adjustVisibleSpan();
        }
    }

    /**
     * Returns null until the manager has created the car marker. It needs start to have run.
     */
    public LatLng getCarPosition() {
        if (this.displayManager.getCarMarker() != null) {
            return this.displayManager.getCarMarker().getPosition();
        } else {
            return null;
        }
    }

    public void updateFee(float fee, String feeDescription) {
        // Does nothing when both the new and the stored descriptions are empty, even if the fee
        // changed. Otherwise it updates when the fee differs, the new description is empty, or the
        // description changed. For example, stored (10, "a") with new (10, "a") is skipped, and
        // new (12, "a") updates and refreshes.
        if (!TextUtils.isEmpty(feeDescription) || !TextUtils.isEmpty(this.feeDescription)) {
            if (fee != this.fee || TextUtils.isEmpty(feeDescription) || !feeDescription.equals(this.feeDescription)) {

                this.fee = fee;
                this.feeDescription = feeDescription;

                postRefresh();
            } else {
                Log.i(TAG, String.format("mySync fee: 值无变化 不更新"));
            }
        } else {
            Log.i(TAG, String.format("mySync fee: 值无变化 不更新"));
        }
    }

    /**
     * 更新费用和时间信息，有变化时刷新显示
     */
    public void updateFeeAndTime(float fee, String feeDescription, long timeCost, long timeDuration) {
        // Unlike updateFee, a change in timeCost or timeDuration passes the outer check even when
        // both descriptions are empty. The skip path needs all of these: an equal fee, a non-empty
        // and equal description, and equal times. For example, new (10, "a", 5, 60) over stored
        // (10, "a", 5, 60) is skipped, and any empty new description updates.
        if (!TextUtils.isEmpty(feeDescription) || !TextUtils.isEmpty(this.feeDescription) || (timeCost != this.timeCost) || (timeDuration != this.timeDuration)) {
            if (fee == this.fee && (!TextUtils.isEmpty(feeDescription) && feeDescription.equals(this.feeDescription) && (timeCost == this.timeCost) && (timeDuration == this
                    .timeDuration))) {
                Log.i(TAG, String.format("mySync : 值无变化 不更新"));
            } else {
                this.fee = fee;
                this.feeDescription = feeDescription;
                this.timeCost = timeCost;
                this.timeDuration = timeDuration;
                postRefresh();
            }
        } else {
            Log.i(TAG, String.format("mySync : 值无变化 不更新"));
        }
    }

    public void adjustVisibleSpan() {
        displayManager.adjustVisibleSpanByUser();
    }

    public void showMyLocation(boolean passengerIconVisble, MyLocationData locationData) {
        // Turns off the map's own location layer, sets the passenger icon flag without pushing it,
        // then feeds the location data.
        baiduMap.setMyLocationEnabled(false);
        this.setPassengerIconVisible(passengerIconVisble);

        baiduMap.setMyLocationData(locationData);
    }

    /**
     * A missing booking type is logged and treated as time-combo, which suppresses route-value
     * updates.
     */
    public boolean isTimeComboOrder() {
        if (bookingType == null) {
            Log.i(TAG, "mySync" + " mBookingType is null");
            return true;
        } else {
            return bookingType == OrderType.TimeCombo;
        }
    }

}
