/*
 * Map view for a single order that draws the route, current positions, nearby drivers and
 * completed-trace markers on a Baidu map, and keeps the camera framed on them. updateOrder is the
 * main entry: it stores the latest order and trace, writes the driver's position into the order,
 * hands route drawing to a lazily created NewMapOrderOverlay, and posts a camera update. The
 * camera update either fits all relevant points or centres on one point, depending on the region
 * type and scaleByPoints. The scaleAdjusted and mapChangedByUser flags let it reframe
 * automatically until the user pans by gesture. Overlay fields are shared between synchronized
 * methods and runnables passed to runOnMap, and the constructor's event-bus registration is undone
 * in destroy.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventAction;

import cn.obbetor.android.client.util.AppUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.entity.api.order.OrderModel;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.location.bean.MapPoint;
import cn.obbetor.android.client.module.maps.DetailOverlay;
import cn.obbetor.android.client.module.maps.DriverOverlay;
import cn.obbetor.android.client.module.maps.OrderMarkerOverlay;
import cn.obbetor.android.client.module.maps.PathOverlay;
import cn.obbetor.android.client.module.maps.TraceOverlay;
import cn.obbetor.android.client.module.maps.newmap.NewMapOrderOverlay;
import cn.obbetor.android.client.module.order.OrderDetail;
import cn.obbetor.android.client.module.order.OrderUtils;
import cn.obbetor.android.client.util.MapViewUtils;
import cn.obbetor.android.client.util.ScreenUtil3;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EOrderPathMapView extends EDJBaseMapView implements View.OnClickListener, DetailOverlay.RegionCallback {

    /**
     * Public states for setMapState; because mapState starts at STATE_DETAIL, calling
     * setMapState(STATE_DETAIL) on a new view changes nothing.
     */
    public static final int STATE_ROUTE = 1;
    public static final int STATE_DRIVING = 2;
    public static final int STATE_DETAIL = 3;

    /**
     * Created and updated by createOrUpdateDetailOverlay and released in releaseOverlays; while
     * set, updateOrderMapScale takes its scale inputs from it.
     */
    private DetailOverlay detailOverlay;

    private HashMap<String, List<LatLng>> pointsByKey;

    /**
     * regionType takes these values; toggleRegionType switches between them and reports them as
     * "0" and "1".
     */
    private static final int REGION_TYPE_NORMAL = 0;
    private static final int REGION_TYPE_SATELLITE = 1;

    private int mapState = STATE_DETAIL;
    /**
     * In REGION_TYPE_NORMAL updateMapScale always fits points; in REGION_TYPE_SATELLITE it fits
     * points only when scaleByPoints is true and otherwise centres on one point.
     */
    private int regionType = REGION_TYPE_NORMAL;

    private TraceOverlay traceOverlay;

    private PathOverlay pathOverlay;

    /**
     * driverOverlay is created in onMapCreated and reused, only being cleared between showDrivers
     * calls; markerOverlay is replaced on each completed-state trace refresh.
     */
    private DriverOverlay driverOverlay;
    private OrderMarkerOverlay markerOverlay;


    /**
     * scaleAdjusted becomes true after the first automatic camera move, and mapChangedByUser after
     * a gesture. Once both are true, a normal-region update stops reframing the map until
     * resetFlags or toggleRegionType clears them.
     */
    private boolean scaleAdjusted = false;
    private boolean mapChangedByUser = false;

    private boolean active = false;

    /**
     * Created on demand by showRoute, showPosition and showPathBetween; releaseOverlays nulls it
     * so the next such call builds a new one.
     */
    private NewMapOrderOverlay newMapOverlay;


    /**
     * Answers DetailOverlay's region callback by asking the outer listener, and falls back to
     * false when no listener is set.
     */
    @Override
    public Boolean isRegionNormal() {
        if (listener != null) {
            return listener.isRegionNormal();
        }

        return false;

    }

    /**
     * Forwards to the listener like isRegionNormal, returning false when none is set.
     */
    @Override
    public Boolean isRegionSwitchable() {
        if (listener != null) {
            return listener.isRegionSwitchable();
        }
        return false;

    }

    /**
     * 给用户提供一些回调方法
     */
    public interface OrderPathCallback {
        /**
         * Called from onMapLoaded once the base map has loaded.
         */
        void onMapReady();

        /**
         * Called from onClick after toggleRegionType has already switched the region type and
         * rescaled.
         */
        void onRegionToggle();

        /**
         * Both region queries are reached through this view's RegionCallback methods, which
         * DetailOverlay calls.
         */
        Boolean isRegionSwitchable();
        Boolean isRegionNormal();
    }

    /**
     * Set by onTraceUpdate, which replaces any earlier callback; every use checks it for null.
     */
    private OrderPathCallback listener;

    /**
     * Registers with the global event bus, so destroy must be called to unregister.
     */
    public EOrderPathMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppGlobals.eventBus.register(this);

        scaleAdjusted = false;

        Log.d("didOrderStateChanged", "OrderPathMapView init");
        // Only the reason-aware start callback changes state; changes reported with any reason
        // other than a gesture leave mapChangedByUser as it is.
        baiduMap.setOnMapStatusChangeListener(
                new BaiduMap.OnMapStatusChangeListener() {
                    /**
                     * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
                     *
                     * @param status 地图状态改变开始时的地图状态
                     */
                    @Override
                    public void onMapStatusChangeStart(MapStatus status) {
                        Log.d("didOrderStateChanged", "onMapStatusChangeStart");
                        // mapChangedByUser is set by the reason-aware callback below, only for
                        // gesture-driven changes.

                    } /**
                     * 地图状态变化中
                     *
                     * @param status 当前地图状态
                     */
                    @Override
                    public void onMapStatusChange(MapStatus status) {

                    } /**
                     * 地图状态改变结束
                     *
                     * @param status 地图状态改变结束后的地图状态
                     */
                    @Override
                    public void onMapStatusChangeFinish(MapStatus status) {
                        Log.d("didOrderStateChanged", "onMapStatusChangeFinish");
                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                        // A gesture marks the map as moved by the user, which suppresses later
                        // automatic refits in normal region mode.
                        if (i == BaiduMap.OnMapStatusChangeListener.REASON_GESTURE) {
                            mapChangedByUser = true;
                        }
                    }
                }
        );
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Despite its name, this only stores the callback; it triggers no trace update.
     */
    public void onTraceUpdate(OrderPathCallback l) {
        this.listener = l;
    }

    /**
     * Keep the last non-null order and trace from updateOrder or updateMapScale, for use by
     * updateOrderMapScale and refocusCurrentPosition when no detail overlay is present.
     */
    private OrderModel currentOrder;
    private OrderTraceInfo orderTraceInfo;

    @Override
    protected void onMapCreated() {
        super.onMapCreated();
        driverOverlay = new DriverOverlay(context, baiduMap);
        // Normal location mode with the direction arrow enabled and no custom marker bitmap.
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfiguration(config);

        // Restores the centre and zoom saved by MapViewUtils, if any, before any order data
        // arrives.
        if (MapViewUtils.hasLastMapScaleLevel()) {
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(MapViewUtils.getLastMapCenter(),
                    MapViewUtils.getLastMapScaleLevel());
            baiduMap.animateMapStatus(msu);
        }

    }

    @Override
    public void initView() {
        super.initView();
        mapView.setEnabled(true);
        toolButton.setVisibility(View.GONE);
        regionTypeButton.setVisibility(View.GONE);
        // The button starts hidden; setMapState(STATE_DETAIL) or updateOrder with scaleByPoints
        // false shows it, and clicks go to onClick.
        regionTypeButton.setOnClickListener(this);

        initMapTools();
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        if (listener != null) {
            listener.onMapReady();
        }
    }

    public void clearMap() {
        if (null != baiduMap) {
            baiduMap.clear();
        }
    }

    /**
     * Every state change wipes everything drawn on the map through baiduMap.clear(). Only
     * STATE_DETAIL shows the region-type button; the other two states hide it.
     */
    public void setMapState(int state) {
        if (state == mapState) {
            return;
        }
        mapState = state;
        switch (mapState) {
            case STATE_ROUTE:
                clearMap();
                resetRouteView();
                regionTypeButton.setVisibility(View.GONE);
                break;
            case STATE_DRIVING:
                clearMap();
                mapView.setEnabled(true);
                regionTypeButton.setVisibility(View.GONE);
                break;
            case STATE_DETAIL:
                clearMap();
                mapView.setEnabled(true);
                resetRouteView();
                regionTypeButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregistering here balances the constructor; only the detail and new-map overlays are
        // released, while the trace, path, marker and driver overlay fields are left as they are.
        AppGlobals.eventBus.unregister(this);
        releaseOverlays();
    }

    public void showRoute(OrderState orderState, MapPoint startMapPoint, MapPoint endMapPoint, LatLng driverLatLng, String fee) {
        if (newMapOverlay == null) {
            newMapOverlay = new NewMapOrderOverlay(this, context);
        }

        newMapOverlay.showRoute(orderState, startMapPoint, endMapPoint, driverLatLng, fee);
    }

    /**
     * Only the completed states change the map, by rebuilding the marker overlay from the trace.
     * The accepted, waiting, driving and destination states just log. Null input returns early,
     * and any exception is printed and swallowed.
     */
    synchronized public void showOrderTraceOverlay(OrderTraceInfo orderTrace, OrderDetail orderDetail) {

        Logger.e("订单流",
                ">>> 刷新路径轨迹showOrderTraceOverlay");
        if (orderTrace != null && !orderTrace.needUpdateTrace()) {
            Logger.d("TRACE", "!orderTrace.needUpdateTrace(), return");
        }

        try {
            if (orderTrace == null || orderTrace.orderStatesInfo == null || orderDetail == null) {
                return;
            }
            Logger.e("订单流",
                    ">>> 真正执行了刷新路径轨迹showOrderTraceOverlay的逻辑");
            OrderStatesInfo orderStatesInfo = orderTrace.orderStatesInfo;

            final OrderState orderState = orderStatesInfo.getOrderState();

            if (OrderState.Accepted.equals(orderState) || OrderState.Waiting.equals(orderState)) {
                // 已经接单，等待时长

            } else if (OrderState.Driving.equals(orderState)
                    || OrderState.Destination.equals(orderState)) {
                // 开车及到达目的地
                Logger.e("订单流",
                        ">>> 开车，到达目的地刷新轨迹showOrderTraceOverlay");

                Logger.e("订单流",
                        ">>> 开车规划路线>>>司机位置:经纬度:" + orderTrace.getCurrentLocation().longitude + "," + orderTrace.getCurrentLocation().latitude);
                Logger.e("订单流",
                        ">>> 开车规划路线>>>订单终点 经纬度:" + orderDetail.getEndLongitude() + "," + orderDetail.getEndLatitude());

            } else if (OrderState.Completed.equals(orderState)
                    || OrderState.Completed1.equals(orderState)) {
                //报单
                Logger.e("订单流",
                        ">>> 报单刷新轨迹showOrderTraceOverlay");

                // Removing the old marker and path overlays first leaves a single marker overlay
                // drawn and registered for marker clicks.
                clearPathOverlay();

                // 添加新的Overlay
                markerOverlay = new OrderMarkerOverlay(baiduMap);
                // The marker overlay becomes the map's marker click listener; clearPathOverlay
                // unregisters it again.
                baiduMap.setOnMarkerClickListener(markerOverlay);

                markerOverlay.setOrderTrace(orderTrace, false);

                markerOverlay.addToMap();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Detaches each overlay both from the map and from marker-click dispatch before nulling it, so
     * a removed overlay gets no more clicks.
     */
    synchronized public void clearPathOverlay() {
        if (markerOverlay != null) {
            markerOverlay.removeFromMap();
            baiduMap.removeMarkerClickListener(markerOverlay);
            markerOverlay = null;
        }
        if (pathOverlay != null) {
            pathOverlay.removeFromMap();
            baiduMap.removeMarkerClickListener(pathOverlay);
            pathOverlay = null;
        }
    }

    synchronized public void releaseOverlays() {
        if (null != detailOverlay) {
            detailOverlay.release();
            detailOverlay = null;
        }
        if (newMapOverlay != null) {
            newMapOverlay.release();
            newMapOverlay = null;
        }
    }

    /**
     * 显示路线
     */
    synchronized public void showRouteBetween(final LatLng end, final LatLng start,
                                              final boolean zoomIn) {
        // Replaces any earlier trace overlay with one through the two points, passed as (end,
        // start); zoomIn fits the camera to the span of the overlay.
        runOnMap(new Runnable() {
            @Override
            public void run() {
                clearTraceOverlay();
                traceOverlay = new TraceOverlay(baiduMap);
                traceOverlay.setPoints(end, start);
                traceOverlay.addToMap();
                if (zoomIn) {
                    traceOverlay.zoomToSpan();
                }
            }
        });
    }

    /**
     * Not synchronized and not run through runOnMap; it is also called from inside
     * showRouteBetween's map runnable.
     */
    public void clearTraceOverlay() {
        if (traceOverlay != null) {
            traceOverlay.removeFromMap();
            traceOverlay = null;
        }
    }

    synchronized public void showPosition(Coordinate coordinate) {
        if (newMapOverlay == null) {
            newMapOverlay = new NewMapOrderOverlay(this, context);
        }

        // Shares the lazily created overlay with showRoute and showPathBetween.
        newMapOverlay.showPosition(coordinate);
    }

    public void showMapPoint(MapPoint mapPoint) {

    }

    public void showPathBetween(Coordinate startCoordinate, Coordinate endCoordinate) {
        if (newMapOverlay == null) {
            newMapOverlay = new NewMapOrderOverlay(this, context);
        }

        newMapOverlay.showPath(startCoordinate, endCoordinate);
    }

    /**
     * 显示司机
     */
    synchronized public void showDrivers(final List<DriverInfo> drivers) {
        // The old driver markers are cleared first, so a null or empty list simply leaves no
        // drivers on the map.
        runOnMap(new Runnable() {
            @Override
            public void run() {
                clearDriverOverlay();
                if (drivers != null && drivers.size() > 0) {
                    driverOverlay.showDrivers(drivers);
                }
            }
        });
    }

    public void clearDriverOverlay() {
        if (driverOverlay != null) {
            driverOverlay.clear();
        }
    }

    /**
     * Null order or trace arguments keep the stored ones, yet the drawing steps below use the
     * arguments as given. The camera update is posted rather than run inline. isRegionSwitchable
     * reaches updateMapScale as regionFlag, and scaleByPoints decides whether the region button is
     * hidden. Exceptions are printed and swallowed.
     */
    synchronized public void updateOrder(OrderDetail orderDetail, OrderModel order,
                                         OrderTraceInfo orderTrace, boolean isRegionSwitchable,
                                         boolean scaleByPoints) {
        try {
            if (order != null) {
                currentOrder = order;
            }
            if (orderTrace != null) {
                orderTraceInfo = orderTrace;
            }


            {
                // updateCurrentPosition writes the driver position into order.latitude and
                // order.longitude; the centring branch of updateMapScale later reads these as its
                // fallback centre.
                drawAcceptedRoute(orderDetail, order);
                updateCurrentPosition(order, orderTrace);

                if (orderDetail != null) {
                    MapPoint start = new MapPoint();
                    start.latitude = orderDetail.getStartLatitude();
                    start.longitude = orderDetail.getStartLongitude();
                    start.address = orderDetail.getStartAddress();
                    MapPoint end = new MapPoint();
                    end.latitude = orderDetail.getEndLatitude();
                    end.longitude = orderDetail.getEndLongitude();
                    end.address = "之后通过订单详情取值，目前无";

                    LatLng driverLatLng = orderTrace != null ? orderTrace.getCurrentLocation() : null;
                    // The fee defaults to "0" when the trace has no fee. The state comes from the
                    // trace and falls back to order.status, so a trace without orderStatesInfo
                    // still yields a state from the order.
                    String fee = "0";
                    OrderState orderState = null;
                    if (orderTrace != null) {
                        if (orderTrace.orderFee != null) {
                            fee = orderTrace.orderFee.total;
                        }

                        if (orderTrace.orderStatesInfo != null) {
                            orderState = orderTrace.orderStatesInfo.getOrderState();
                        }
                    }

                    if (orderState == null && order != null) {
                        orderState = OrderState.fromStatus(order.status);
                    }
                    showRoute(orderState, start, end, driverLatLng, fee);
                }
            }

            // Posting defers the camera work until after this call returns, so it runs with the
            // values captured here.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateMapScale(scaleByPoints, isRegionSwitchable, order, orderTrace);
                }
            });

            if (scaleByPoints){
                regionTypeButton.setVisibility(View.GONE);
            } else {
                regionTypeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless both the detail and the model are present; the state is read from the
     * model, not from any trace.
     */
    private void drawAcceptedRoute(final OrderDetail order, final OrderModel orderModel) {
        if (order == null || orderModel == null) {
            return;
        }

        runOnMap(new Runnable() {
            @Override
            public void run() {
                // 线路绘制
                OrderState orderState = orderModel.getOrderState();
                if (OrderState.Accepted.equals(orderState)
                        || OrderState.Waiting.equals(orderState)) {
                    MapPoint mapPoint = new MapPoint();
                    mapPoint.latitude = order.getStartLatitude();
                    mapPoint.longitude = order.getStartLongitude();
                    showMapPoint(mapPoint);
                } else {
                    resetRouteView();
                }
            }
        });

    }

    public void resetRouteView() {
        runOnMap(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Chooses the driver's position by state. For Accepted in the trace, or Driving in the order
     * model, it is the trace's current location. Waiting uses arrivePos, Destination uses
     * finishPos, and a completed order uses the complete position. Example: trace state Waiting
     * with arrivePos (31.2, 121.4) sets order.latitude to "31.2" and order.longitude to "121.4".
     */
    private void updateCurrentPosition(OrderModel order, OrderTraceInfo orderTrace) {
        LatLng current = null;
        if (orderTrace != null && orderTrace.orderStatesInfo != null && order != null) {
            OrderStatesInfo states = orderTrace.orderStatesInfo;
            OrderState orderState = states.getOrderState();

            if (OrderState.Accepted.equals(orderState) || OrderState.Driving.equals(order.getOrderState())) {
                // 已经接单

                current = orderTrace.getCurrentLocation();
            } else if (OrderState.Waiting.equals(orderState)) {
                if (states.arrivePos != null) {
                    current = states.arrivePos.toLatLng();
                }
            } else if (OrderState.Destination.equals(orderState)) {
                // 目的地到达

                if (states.finishPos != null) {
                    current = states.finishPos.toLatLng();
                }
            } else if (OrderUtils.isCompleted(order.getOrderState())
                    && states.getCompletePos() != null) {
                current = states.getCompletePos().toLatLng();
            }
        }

        // current can only be non-null when order was non-null, and if no position matched, the
        // order keeps its earlier coordinates.
        if (current != null) {
            order.latitude = String.valueOf(current.latitude);
            order.longitude = String.valueOf(current.longitude);
        }
    }

    /**
     * Without a detail overlay the stored order and trace are used; scaleFlag is passed on as
     * regionFlag.
     */
    private void updateOrderMapScale(boolean scaleFlag) {
        Logger.d("EMAP", "****updateOrderMapScale0");
        // With a detail overlay present, that overlay's scaleByPoints, order and trace drive the
        // rescale.
        if (detailOverlay != null) {
            Logger.d("EMAP", "****updateOrderMapScale1");
            updateMapScale(detailOverlay.isScaleByPoints(), scaleFlag, detailOverlay.getOrder(),
                    detailOverlay.getOrderTrace());
        } else {
            updateMapScale(false, scaleFlag, currentOrder, orderTraceInfo);
        }
    }

    /**
     * Written inside updateMapScale's map runnable with the latest regionFlag argument.
     */
    private boolean regionFlag;

    /**
     * Runs its work through runOnMap. Fit mode collects trace points, the user location and
     * completed-trace markers, then zooms to fit them. Centre mode moves the camera to one point.
     * Both modes move the camera only on the first pass or while the user has not panned, except
     * that fit mode in satellite always reframes.
     */
    private synchronized void updateMapScale(final boolean scaleByPoints, final boolean regionFlag,
                                             final OrderModel order, final OrderTraceInfo orderTrace) {
        runOnMap(new Runnable() {
            @Override
            public void run() {
                EOrderPathMapView.this.regionFlag = regionFlag;

                Log.d("EMAP", "mCurrentRegionType:" + regionType);
                // scaleByPoints forces fit mode even in satellite; otherwise satellite falls
                // through to centring on a point.
                if (scaleByPoints || regionType == REGION_TYPE_NORMAL) {
                    Logger.d("EMAP", "****updateOrderMapScale2");
                    if (orderTrace != null) {
                        orderTraceInfo = orderTrace;
                    }
                    // 以下用于计算需要的地图缩放级别
                    List<LatLng> needs = new ArrayList<LatLng>();


                    // Accept, arrive, finish and complete positions are added whenever present,
                    // but the live position only while the order is Accepted or Driving.
                    if (orderTrace != null && orderTrace.orderStatesInfo != null) {
                        OrderStatesInfo orderState = orderTrace.orderStatesInfo;

                        if (orderState.acceptPos != null) {
                            needs.add(orderState.acceptPos.toLatLng());
                        }
                        if (orderState.arrivePos != null) {
                            needs.add(orderState.arrivePos.toLatLng());
                        }
                        if (orderState.finishPos != null) {
                            needs.add(orderState.finishPos.toLatLng());
                        }
                        if (orderState.getCompletePos() != null) {
                            needs.add(orderState.getCompletePos().toLatLng());
                        }
                        if (orderState.currentPos != null && order != null
                                && (OrderState.Accepted.equals(order.getOrderState()) || OrderState.Driving
                                .equals(order.getOrderState()))) {
                            needs.add(orderState.currentPos.toLatLng());
                        }
                    }

                    // While accepted, the device location is included so the frame covers both the
                    // user and the driver.
                    if (order != null && OrderState.Accepted.equals(order.getOrderState())
                            && AppGlobals.priceApi.getLocationAddress() != null) {
                        needs.add(AppGlobals.priceApi.getLocationAddress().toLatLng());
                    }

                    // 画面显示范围修改
                    if (needs.size() == 0) {
                        // 作用是：维护如果缩放需要在没有点的情况就要将用户附近位置画在地图中间
                        if (AppGlobals.priceApi.getLocationAddress() != null) {
                            needs.add(AppGlobals.priceApi.getLocationAddress().toLatLng());
                        }
                    }

                    // Arrival and driving points from the completed-trace markers are added too,
                    // so the frame covers every drawn marker.
                    if (markerOverlay != null) {
                        OrderTraceInfo trace = markerOverlay.getOrderTrace();

                        if (trace != null) {
                            List<LatLng> arrivalLatlngs = trace.getArrivalLatLngs();
                            if (arrivalLatlngs != null) {
                                for (LatLng arrival : arrivalLatlngs) {
                                    needs.add(arrival);
                                }
                            }

                            List<LatLng> drivingLatLng = trace.getDriveLatLngs();
                            if (drivingLatLng != null) {
                                for (LatLng driving : drivingLatLng) {
                                    needs.add(driving);
                                }
                            }
                        }
                    }

                    Logger.d("EMAP", "****updateOrderMapScale20 points size:" + needs.size());

                    Log.d("didOrderStateChanged", "scaleByPoints1");
                    // Example: the first call sets scaleAdjusted and fits. After a pan gesture,
                    // mapChangedByUser is also true, so normal-region calls skip the fit.
                    // Satellite still refits, because the region-type check comes first.
                    if (regionType != REGION_TYPE_NORMAL || !scaleAdjusted || !mapChangedByUser) {
                        if (!scaleAdjusted) {
                            scaleAdjusted = true;
                        }
                        Log.d("didOrderStateChanged", "scaleByPoints2");
                        MapViewUtils.zoomToFitRoute(mapView, needs, null, null, false);
                    }


                    Logger.d("EMAP", "****updateOrderMapScale21");
                } else {
                    Logger.d("EMAP", "****updateOrderMapScale3");
                    // Centre mode needs both an order and a device location. The centre is, in
                    // order of priority: the trace's live position, then the order's stored
                    // coordinates, then the device location.
                    if (order != null) {
                        currentOrder = order;

                        Logger.d("EMAP", "****updateOrderMapScale30");

                        // 地图缩放到当前位置
                        MapPoint current = AppGlobals.priceApi.getLocationAddress();
                        if (current != null) {
                            Logger.d("EMAP", "****updateOrderMapScale31");

                            LatLng centerPoint = current.toLatLng();
                            if (orderTrace != null && orderTrace.orderStatesInfo != null
                                    && orderTrace.orderStatesInfo.currentPos != null) {
                                // 司机位置
                                centerPoint = orderTrace.orderStatesInfo.currentPos.toLatLng();
                            }else if (!TextUtils.isEmpty(order.latitude)
                                    && !TextUtils.isEmpty(order.longitude)) {
                                // 司机位置
                                centerPoint = new LatLng(Double.parseDouble(order.latitude),
                                        Double.parseDouble(order.longitude));
                            }

                            // The projection's screen position is only logged; the move itself
                            // uses the geographic point.
                            if (baiduMap != null && baiduMap.getProjection() != null && centerPoint != null) {
                                // 当前位置地理点
                                Point pointPixels =
                                        baiduMap.getProjection().toScreenLocation(centerPoint);

                                Log.d("didOrderStateChanged", "pointPixels.x:" + pointPixels.x);
                                Log.d("didOrderStateChanged", "pointPixels.y:" + pointPixels.y);


                                Log.d("didOrderStateChanged", "getScreenWidth:" + AppUtil.getScreenWidth(context));
                                Log.d("didOrderStateChanged", "getScreenHeight:" + AppUtil.getScreenHeight(context));

                                Log.d("didOrderStateChanged", "965");
                                Log.d("didOrderStateChanged", "isMapChangedByUser:" + mapChangedByUser);


                                // Same rule as fit mode but without the region-type term, so a
                                // user pan is respected in satellite too.
                                if (!scaleAdjusted || !mapChangedByUser) {
                                    if (!scaleAdjusted) {
                                        scaleAdjusted = true;
                                    }
                                    MapViewUtils.moveToPoint(mapView, centerPoint, false);
                                }
                            }

                        }
                    }

                }
            }
        });

    }

    /**
     * Clearing both flags lets the next updateMapScale reframe as on first use.
     */
    public void resetFlags() {
        scaleAdjusted = false;
        mapChangedByUser = false;
    }

    /**
     * Uses the same centre priority as centre mode but ignores both flags and always moves.
     * Without a stored order or a device location it does nothing.
     */
    public void refocusCurrentPosition() {
        if (currentOrder != null) {
            MapPoint current = AppGlobals.priceApi.getLocationAddress();
            if (current != null) {
                LatLng centerPoint = current.toLatLng();
                if (orderTraceInfo != null && orderTraceInfo.orderStatesInfo != null
                                && orderTraceInfo.orderStatesInfo.currentPos != null) {
                    centerPoint = orderTraceInfo.orderStatesInfo.currentPos.toLatLng();
                }else if (!TextUtils.isEmpty(currentOrder.latitude)
                        && !TextUtils.isEmpty(currentOrder.longitude)) {
                    centerPoint = new LatLng(Double.parseDouble(currentOrder.latitude),
                            Double.parseDouble(currentOrder.longitude));
                }
                MapViewUtils.moveToPoint(mapView, centerPoint, false);
            }
        }
    }

    /**
     * These throttle showDetailOverlay and tag each accepted call with an id of the form millis +
     * "_" + counter.
     */
    private int idCounter = 0;
    private String overlayId = "";
    private long lastShowTime = 0;

    /**
     * Calls less than 200 ms after the last accepted one are dropped, and only accepted calls
     * update lastShowTime. Example: calls at t = 0, 150 and 250 ms run, drop and run, since 250 −
     * 0 ≥ 200.
     */
    synchronized private void showDetailOverlay(OrderDetail orderDetail, OrderModel order,
                                                OrderTraceInfo orderTrace, boolean scaleByPoints) {
        long current = System.currentTimeMillis();
        if (current - lastShowTime < 200) {
            DebugView.log("+--show detailOverlay show id=" + overlayId + " ,<200 return");
            return;
        }

        lastShowTime = current;
        overlayId = System.currentTimeMillis() + "_" + (idCounter++);
        DebugView.log("+--show detailOverlay id= " + overlayId);

        createOrUpdateDetailOverlay(order, orderTrace, orderDetail, null, scaleByPoints);
    }

    /**
     * The first call builds the overlay and sets this view as its region callback; later calls
     * update the same instance. Both paths then add it to the map and refresh it.
     */
    synchronized private void createOrUpdateDetailOverlay(OrderModel order,
                                                          OrderTraceInfo orderTrace, OrderDetail orderDetail, Bitmap screenshot,
                                                          boolean scaleByPoints) {
        if (detailOverlay == null) {
            detailOverlay =
                    new DetailOverlay(context, baiduMap, order, orderTrace, orderDetail, screenshot,
                            scaleByPoints, overlayId);
            detailOverlay.setRegionCallback(this);
            detailOverlay.addToMap();
            detailOverlay.refresh();
        } else {
            detailOverlay.update(order, orderTrace, orderDetail, screenshot, scaleByPoints, overlayId);
            detailOverlay.addToMap();
            detailOverlay.refresh();
        }
    }

    /**
     * Swaps the icon and the region type, and clears both camera flags so the rescale is not
     * suppressed by an earlier pan. It reports the new type as "0" (normal) or "1" (satellite),
     * then rescales with regionFlag true.
     */
    public void toggleRegionType() {
        if (regionType == REGION_TYPE_NORMAL) {
            regionTypeIcon.setImageResource(R.drawable.btn_maptool3);
            regionType = REGION_TYPE_SATELLITE;
        } else {
            regionTypeIcon.setImageResource(R.drawable.btn_maptool4);
            regionType = REGION_TYPE_NORMAL;
        }

        scaleAdjusted = false;
        mapChangedByUser = false;

        String regionTypeStr = "0";
        if (regionType == REGION_TYPE_NORMAL) {
            regionTypeStr = "0";
        } else {
            regionTypeStr = "1";
        }
        EventReporter.reportType(EventPage.OrderMapType.getValue(), EventAction.Click.getValue(), regionTypeStr);
        // Passes true as regionFlag and takes the other inputs from the detail overlay, or from
        // the stored order and trace without one.
        updateOrderMapScale(true);
    }

    @Override
    public void onClick(View v) {
        // Only the region-type button is handled: it toggles first and then tells the listener, so
        // the listener sees the new type.
        switch (v.getId()) {
            case R.id.btn_region_type:
                toggleRegionType();

                if (listener != null) {
                    listener.onRegionToggle();
                }
                break;
            default:
                break;
        }
    }
}
