/*
 * Shows an order's route on a Baidu map. drawOrderTrace and showOrderTrace rebuild the trace
 * overlay held in traceOverlay and then call fitMapView. setTraceInfo rebuilds the separate marker
 * overlay, whose actual-trace points fitMapView also folds in. fitMapView reads the order, the
 * trace and the arrival flag back from traceOverlay, so it does nothing until one of the two draw
 * methods has run. regionState switches fitting between following a single target point and
 * zooming to every known point; the region button flips it through onClick and
 * runPendingRunnables, and the MapListener hears of map loading and of each toggle.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.maps.ActualTraceOverlay;
import cn.obbetor.android.client.module.maps.OrderDetailOverlay;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.MapViewUtils;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class OrderTraceMapView extends EDJBaseMapView implements View.OnClickListener {

    /**
     * Overlay that draws the order's route. At most one is kept, and releaseTrace frees the old
     * one before each replacement. fitMapView takes its order, trace and arrival state from it.
     */
    private OrderDetailOverlay traceOverlay;

    /**
     * Overlay for the actual trace, also registered as the map's marker click listener. fitMapView
     * adds its arrival and drive points when it zooms to the whole route.
     */
    private ActualTraceOverlay markerOverlay;

    private MapListener mapListener;

    public interface MapListener {
        void onMapLoaded();

        void onRegionToggled();
    }

    /**
     * With STATE_DEFAULT, fitMapView follows one target point until the order has arrived. With
     * STATE_EXPANDED, it always zooms to all route points.
     */
    private int regionState = STATE_DEFAULT;
    private static final int STATE_DEFAULT = 0;    // region in normal state
    private static final int STATE_EXPANDED = 1;   // region in expanded state

    public OrderTraceMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void releaseTrace() {
        if (traceOverlay != null) {
            traceOverlay.release();
            traceOverlay = null;
        }
    }

    /**
     * Besides clearing the markers, this unregisters the overlay as marker click listener, so a
     * replaced overlay no longer receives clicks.
     */
    private void clearMarkerListener() {
        if (markerOverlay != null) {
            markerOverlay.clearOverlays();
            baiduMap.removeMarkerClickListener(markerOverlay);
            markerOverlay = null;
        }
    }

    private void createMarkerListener() {
        clearMarkerListener();
        markerOverlay = new ActualTraceOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(markerOverlay);
    }

    public void setMapListener(MapListener listener) {
        this.mapListener = listener;
    }

    /**
     * Draws the trace without changing the order's coordinates, unlike drawOrderTrace. The region
     * button is hidden while the tip is shown. Any exception is printed and swallowed, so a partly
     * built map can remain on screen.
     */
    public void showOrderTrace(OrderItem orderItem, OrderTraceInfo traceInfo, boolean fitView, boolean showTip) {
        try {
            startTrace(orderItem, traceInfo, showTip);
            fitMapView(fitView);
            if (showTip) {
                regionTypeButton.setVisibility(GONE);
            } else {
                regionTypeButton.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void moveToCurrentLocation() {
        super.moveToCurrentLocation();
        mapView.setEnabled(false);
        relocationButton.setVisibility(View.GONE);
        regionTypeButton.setVisibility(View.GONE);
        regionTypeButton.setOnClickListener(this);
        alignToolsRight();
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false, null));
        if (MapViewUtils.hasLastMapScaleLevel()) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
                    MapViewUtils.getLastMapCenter(), MapViewUtils.getLastMapScaleLevel());
            baiduMap.animateMapStatus(mapStatusUpdate);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_region_type) {
            try {
                runPendingRunnables();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mapListener != null) {
                mapListener.onRegionToggled();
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
     * Flips regionState and the button icon, then forces a refit. Going to STATE_EXPANDED makes
     * fitMapView zoom over all route points; going back makes it follow one target again.
     */
    public void runPendingRunnables() {
        if (regionState == STATE_DEFAULT) {
            regionTypeIcon.setImageResource(R.drawable.btn_maptool4);
            regionState = STATE_EXPANDED;
        } else {
            regionTypeIcon.setImageResource(R.drawable.btn_maptool3);
            regionState = STATE_DEFAULT;
        }
        fitMapView(true);
    }

    /**
     * Unlike showOrderTrace, this first rewrites the order's latitude and longitude for its
     * current state, so the new overlay and the fit both use that position.
     */
    public void drawOrderTrace(OrderItem orderItem, OrderTraceInfo traceInfo, boolean fitView, boolean showTip) {
        try {
            updateTargetPosition(orderItem, traceInfo);
            restartTrace(orderItem, traceInfo, showTip);
            fitMapView(fitView);
            if (showTip) {
                regionTypeButton.setVisibility(GONE);
            } else {
                regionTypeButton.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTrace(OrderItem orderItem, OrderTraceInfo traceInfo, boolean showTip) {
        releaseTrace();
        traceOverlay = new OrderDetailOverlay(context, baiduMap, orderItem, traceInfo, null, showTip);
        traceOverlay.refreshOverlays();
    }

    /**
     * Picks the position for the order's state. Accepted or driving uses the current position,
     * waiting uses the arrival position, destination uses the finish position, and finished uses
     * the completion position. If none applies, the last location is used; without one the
     * order's coordinates stay unchanged.
     */
    private void updateTargetPosition(OrderItem orderItem, OrderTraceInfo orderTraceInfo) {
        LatLng target = null;
        if (orderTraceInfo != null && orderItem != null && orderTraceInfo != null && orderTraceInfo.orderStatesInfo != null) {
            OrderStatesInfo orderStatesInfo = orderTraceInfo.orderStatesInfo;

            if (OrderState.Accepted.equals(orderItem.getOrderState()) || OrderState.Driving.equals(orderItem.getOrderState())) {
                if (orderStatesInfo.currentPos != null) {
                    target = orderStatesInfo.currentPos.toLatLng();
                }
            } else if (OrderState.Waiting.equals(orderItem.getOrderState())) {
                if (orderStatesInfo.arrivePos != null) {
                    target = orderStatesInfo.arrivePos.toLatLng();
                }
            } else if (OrderState.Destination.equals(orderItem.getOrderState())) {
                if (orderStatesInfo.finishPos != null) {
                    target = orderStatesInfo.finishPos.toLatLng();
                }
            } else if (BookOrderManager.isFinishedOrderInfo(orderItem)) {
                if (orderStatesInfo.getCompletePos() != null) { // 真实车的位置
                    target = orderStatesInfo.getCompletePos().toLatLng();
                }
            }
        }
        if (target == null && AppGlobals.priceApi.getLocationAddress() != null) {
            target = AppGlobals.priceApi.getLocationAddress().toLatLng(); // 获取最后指标点的坐标
        }

        if (target != null) {
            orderItem.latitude = String.valueOf(target.latitude);
            orderItem.longitude = String.valueOf(target.longitude);
        }
    }

    /**
     * Same as startTrace, plus a call to refreshOverlay after refreshOverlays.
     */
    private void restartTrace(OrderItem orderItem, OrderTraceInfo traceInfo, boolean showTip) {
        releaseTrace();
        traceOverlay = new OrderDetailOverlay(context, baiduMap, orderItem, traceInfo, null, showTip);
        traceOverlay.refreshOverlays();
        traceOverlay.refreshOverlay();
    }

    /**
     * needFit forces the map to move. When it is false, the follow branch moves the map only if
     * the target has left the screen.
     */
    private void fitMapView(boolean needFit) {
        if (traceOverlay == null) {
            return;
        }

        boolean arrived = traceOverlay.isArrived();
        OrderItem orderItem = traceOverlay.getOrderDetail();
        OrderTraceInfo traceInfo = traceOverlay.getTraceInfo();

        // Follow branch: used while the order has not arrived and the region is not expanded. It
        // acts only when a last location is known.
        if (!arrived && regionState != STATE_EXPANDED) {
            if (orderItem != null && AppGlobals.priceApi.getLocationAddress() != null) {
                LatLng target = null;
                if (traceInfo != null && traceInfo.orderStatesInfo != null
                        && traceInfo.orderStatesInfo.currentPos != null) {
                    target = traceInfo.orderStatesInfo.currentPos.toLatLng();
                } else {
                    // Without a current position, the order's own coordinates are parsed. A
                    // non-numeric string throws NumberFormatException, which the public callers
                    // catch.
                    target = new LatLng(Double.parseDouble(orderItem.latitude),
                            Double.parseDouble(orderItem.longitude));
                }

                if (baiduMap != null && baiduMap.getProjection() != null) {
                    Point targetPoint = baiduMap.getProjection().toScreenLocation(target);
                    boolean needUpdate = needFit;
                    // 目标点仍在屏幕范围内时不移动地图
                    if (!needUpdate) {
                        // The target counts as off screen within 10 pixels of the left or top
                        // edge, or at or past the screen width or height. On a 1080-pixel-wide
                        // screen, x = 1100 moves the map while x = 500 leaves it.
                        needUpdate = (targetPoint.x <= 10) || (targetPoint.y <= 10)
                                || (targetPoint.x >= AppUtil.getScreenWidth(context))
                                || (targetPoint.y >= AppUtil.getScreenHeight(context));
                    }

                    if (needUpdate) {
                        MapViewUtils.zoomToPoint(mapView, target, true);
                    }
                }
            }
        } else {
            // Whole-route branch: collects every known state position. The current position is
            // included only while the order is accepted or driving.
            List<LatLng> pointList = new ArrayList<LatLng>();
            if (traceInfo != null && traceInfo.orderStatesInfo != null) {
                OrderStatesInfo orderStatesInfo = traceInfo.orderStatesInfo;
                if (orderStatesInfo.acceptPos != null) {
                    pointList.add(orderStatesInfo.acceptPos.toLatLng());
                }
                if (orderStatesInfo.arrivePos != null) {
                    pointList.add(orderStatesInfo.arrivePos.toLatLng());
                }
                if (orderStatesInfo.finishPos != null) {
                    pointList.add(orderStatesInfo.finishPos.toLatLng());
                }
                if (orderStatesInfo.getCompletePos() != null) { // 真是车的位置
                    pointList.add(orderStatesInfo.getCompletePos().toLatLng());
                }
                if (orderStatesInfo.currentPos != null && orderItem != null
                        && (OrderState.Accepted.equals(orderItem.getOrderState())
                        || OrderState.Driving.equals(orderItem.getOrderState()))) {
                    pointList.add(orderStatesInfo.currentPos.toLatLng());
                }

            }

            // Accepted orders also include the last location, so that point is kept in view with
            // the others.
            if (orderItem != null && OrderState.Accepted.equals(orderItem
                    .getOrderState()) && AppGlobals.priceApi.getLocationAddress() != null) {
                pointList.add(AppGlobals.priceApi.getLocationAddress().toLatLng()); // 加入代驾的指标坐标
            }

            // Fallback so that zoomToFitRoute gets at least one point when the order lists no
            // positions.
            if (pointList.size() == 0 && AppGlobals.priceApi.getLocationAddress() != null) {
                pointList.add(AppGlobals.priceApi.getLocationAddress().toLatLng());
            }

            if (markerOverlay != null) {
                OrderTraceInfo actualTrace = markerOverlay.getOrderTrace();
                if (actualTrace != null) {
                    List<LatLng> arrivalPointList = actualTrace.getArrivalLatLngs();
                    if (arrivalPointList != null) {
                        pointList.addAll(arrivalPointList);
                    }

                    List<LatLng> driveVectorPointList = actualTrace.getDriveLatLngs();
                    if (driveVectorPointList != null) {
                        pointList.addAll(driveVectorPointList);
                    }
                }
            }

            MapViewUtils.zoomToFitRoute(mapView, pointList, null, null, true);
        }
    }

    /**
     * A null trace leaves the current markers in place. Otherwise the marker overlay is rebuilt on
     * each call, and the earlier markers and click listener are removed first.
     */
    public void setTraceInfo(OrderTraceInfo traceInfo, boolean fitInArea) {
        if (traceInfo == null) {
            return;
        }
        try {
            createMarkerListener();
            markerOverlay.setOrderTrace(traceInfo, fitInArea);
            markerOverlay.refreshOverlays(); // 重置标记点
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
