/*
 * Baidu map view for an order screen with three modes: order, trace and drivers. showOrder is the
 * main entry point. It shows or hides the user's location dot, rewrites the order's lat/lng from
 * the trace's state positions, and builds a detail overlay, fetching an image with Picasso when
 * the order has one. It then posts a camera fit. Trace, route, driver and detail overlays are held
 * in fields, and each show call removes the old overlay before adding a new one. Much of this work
 * is passed to runOnMap, and most mutators synchronize on the view. A MapCallback receives
 * map-loaded and button-click events and supplies the traffic and satellite flags.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.order.cache.LocationManager2;

import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventAction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.maps.DetailOverlay;
import cn.obbetor.android.client.module.maps.DriverOverlay;
import cn.obbetor.android.client.module.maps.RouteOverlay;
import cn.obbetor.android.client.module.maps.TraceOverlay;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.module.order.OrderManager;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ImageTransform;
import cn.obbetor.android.client.util.MapViewUtils;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.List;

public class OrderPathMapView extends EDJBaseMapView implements View.OnClickListener,
        DetailOverlay.DetailOverlayListener {
    private static final int MAP_TYPE_NORMAL = 0;
    private static final int MAP_TYPE_SATELLITE = 1;

    public static final int MODE_ORDER = 1;
    public static final int MODE_TRACE = 2;
    public static final int MODE_DRIVERS = 3;
    /**
     * mode starts as MODE_DRIVERS, so a first setMode(MODE_DRIVERS) returns early without clearing
     * the map or showing the region button.
     */
    private int mode = MODE_DRIVERS;
    /**
     * In satellite mode, fitMapToOrder always uses the fit-all-points branch, whatever
     * updateMarker says.
     */
    private int mapType = MAP_TYPE_NORMAL;

    private MapCallback callback;

    private TraceOverlay traceOverlay;
    private DetailOverlay detailOverlay;
    private DriverOverlay driverOverlay;
    private RouteOverlay routeOverlay;
    /**
     * Detail overlay bookkeeping: lastDetailTime throttles showDetailOverlay, and detailCounter
     * plus the current time form detailId, which is logged and passed to each DetailOverlay.
     */
    private int detailCounter = 0;
    private String detailId = "";
    private long lastDetailTime = 0;

    public OrderPathMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(MapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        // NORMAL mode with no direction arrow, and null for the marker so the default location
        // icon is used.
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));

        // Created once here and reused by every showDrivers and clearDrivers call, so showDrivers
        // relies on setupMap having run first.
        driverOverlay = new DriverOverlay(viewContext, baiduMap);

        // Restores the last saved centre and zoom level when one was stored.
        if (MapViewUtils.hasLastMapScaleLevel()){
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(MapViewUtils.getLastMapCenter(), MapViewUtils.getLastMapScaleLevel());
            baiduMap.animateMapStatus(msu);
        }
    }

    @Override
    public void resetView() {
        super.resetView();

        mapView.setEnabled(true);
        extraToolView.setVisibility(View.GONE);

        regionTypeButton.setVisibility(View.GONE);
        // onClick acts only on R.id.btn_region_type, where it toggles the map type and notifies
        // the callback.
        regionTypeButton.setOnClickListener(this);
        refreshMapTools();
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // The callback is optional; without one, map-loaded is simply not forwarded.
        if (callback != null) {
            callback.onMapLoaded2();
        }
    }

    public void clearMap() {
        if (baiduMap != null) {
            baiduMap.clear();
        }
    }

    public void setMode(int newMode) {
        // Setting the current mode again returns immediately. Any other value is stored, but only
        // the three known modes change the view.
        if (newMode == mode) {
            return;
        }
        mode = newMode;
        switch (mode) {
            case MODE_ORDER:
                // baiduMap.clear() wipes everything drawn on the map on every mode change. Order
                // mode also hides the location dot and the region button.
                clearMap();
                hideMyLocation();
                regionTypeButton.setVisibility(View.GONE);
                break;
            case MODE_TRACE:
                clearMap();
                mapView.setEnabled(true);
                regionTypeButton.setVisibility(View.GONE);
                break;
            case MODE_DRIVERS:
                clearMap();
                // Drivers mode is the only mode that shows the region-type button.
                mapView.setEnabled(true);
                hideMyLocation();
                regionTypeButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * 更新司机轨迹
     */
    public synchronized void showTrace(final OrderTraceInfo orderTrace, final boolean animate) {
        // A trace that reports no update is ignored, and a null trace also changes nothing because
        // the next block is skipped.
        if (orderTrace != null && !orderTrace.needUpdateTrace()) {
            Logger.d("TRACE", "!orderTrace.needUpdateTrace(), return");
            return;
        }
        if (orderTrace != null) {
            try {
                clearTraceOverlay();
                traceOverlay = new TraceOverlay(baiduMap);
                // The new overlay handles marker taps; clearTraceOverlay unregisters it again so
                // stale overlays stop receiving clicks.
                baiduMap.setOnMarkerClickListener(traceOverlay);

                traceOverlay.setData(orderTrace, animate);
                traceOverlay.addToMap();
            } catch (Exception e) {
                // Failures are only printed, which can leave a partly added trace on the map.
                e.printStackTrace();
            }
        }
    }

    public synchronized void clearTraceOverlay() {
        if (traceOverlay != null) {
            traceOverlay.removeFromMap();
            // Both the drawn items and the click-listener registration are removed before the
            // field is dropped.
            baiduMap.removeMarkerClickListener(traceOverlay);
            traceOverlay = null;
        }
    }

    public synchronized void clearDetailOverlay() {
        if (detailOverlay != null) {
            detailOverlay.clear();
            detailOverlay = null;
        }
    }

    public synchronized void showRoute(final LatLng start, final LatLng end, final boolean fit) {
        runOnMap(new Runnable() {
            @Override
            public void run() {
                // Any previous route is removed first, so at most one route overlay is held at a
                // time.
                clearRouteOverlay();

                routeOverlay = new RouteOverlay(baiduMap);

                routeOverlay.setRoute(start, end);
                routeOverlay.addToMap();

                if (fit) {
                    // With fit set, the camera zooms so the whole start-to-end route is visible.
                    routeOverlay.zoomToSpan();
                }
            }
        });
    }

    public void clearRouteOverlay() {
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
        }
    }

    public synchronized void showDrivers(final List<DriverInfo> drivers) {
        runOnMap(new Runnable() {
            @Override
            public void run() {
                // Existing driver markers are always cleared, so a null or empty list leaves the
                // map with no drivers.
                clearDrivers();
                if (drivers != null && drivers.size() > 0) {
                    driverOverlay.setDrivers(drivers);
                }
            }
        });
    }

    public void clearDrivers() {
        if (driverOverlay != null) {
            driverOverlay.removeDrivers();
        }
    }


    /**
     * 显示订单状态：当前位置、细节，并调整地图视野
     */
    public synchronized void showOrder(final OrderInfo orderInfo, final Order order, final OrderTraceInfo orderTrace, final boolean updateCameraView, final boolean updateMarker) {
        try {
            // Order matters here. updateLocationFromOrder writes order.lat/lng before the fit, and
            // the fit's fallback centring reads those fields. The fit is posted to the handler, so
            // it runs after showOrder returns rather than inline.
            showCurrentPosition(orderInfo, order);
            updateLocationFromOrder(order, orderTrace);
            showDetailOverlay(order, orderTrace, updateMarker);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fitMapToOrder(updateMarker, updateCameraView, order, orderTrace);
                }
            });

            // The region button is hidden while markers are shown and visible otherwise.
            if (updateMarker) {
                regionTypeButton.setVisibility(View.GONE);
            } else {
                regionTypeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示当前位置
     */
    private void showCurrentPosition(final OrderInfo orderInfo, final Order order) {
        // Both arguments must be non-null; otherwise the location dot is left as it was.
        if (orderInfo == null || order == null) {
            return;
        }
        runOnMap(new Runnable() {
            @Override
            public void run() {
                OrderState orderStatus = order.getStatus();
                // The dot is shown at the coordinates in orderInfo only while the order is
                // Accepted or Waiting. In every other state it is hidden.
                if (OrderState.Accepted.equals(orderStatus) || OrderState.Waiting.equals(orderStatus)) {
                    AddressInfo2 current = new AddressInfo2();
                    current.latitude = orderInfo.getLatitude();
                    current.longitude = orderInfo.getLongitude();
                    showMyLocation(current);
                } else {
                    hideMyLocation();
                }
            }
        });
    }

    public void showMyLocation(final AddressInfo2 location) {
        runOnMap(new Runnable() {
            @Override
            public void run() {
                baiduMap.setMyLocationEnabled(true);
                AddressInfo2 locationToShow;
                // A null location falls back to LocationManager2's cached address. If that is also
                // null, the layer is enabled but no position is set.
                if (location != null) {
                    locationToShow = location;
                } else {
                    locationToShow = LocationManager2.getInstance().getLocationAddress();
                }
                if (locationToShow != null) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .latitude(locationToShow.latitude)
                            .longitude(locationToShow.longitude).build();
                    baiduMap.setMyLocationData(locData);
                }
            }
        });
    }

    public void hideMyLocation() {
        runOnMap(new Runnable() {
            @Override
            public void run() {
                baiduMap.setMyLocationEnabled(false);
                // Disabling the layer and clearing its data together removes the dot.
                baiduMap.setMyLocationData(null);
            }
        });
    }

    /**
     * 让order.lat，order.lng为当前位置
     */
    private void updateLocationFromOrder(Order orderBean, OrderTraceInfo orderTrace) {
        LatLng latlng = null;
        if (orderTrace != null && orderTrace.orderStatesInfo != null && orderBean != null) {
            OrderStatesInfo state = orderTrace.orderStatesInfo;
            OrderState status = state.getOrderState();
            // The first test mixes two sources: the trace state's status for Accepted, and the
            // order's own status for Driving. For example, a Waiting trace state on a Driving
            // order takes the current-location branch, not arrivePos. A completed order uses
            // completePos only when none of the earlier statuses match.
            if (OrderState.Accepted.equals(status) || OrderState.Driving.equals(orderBean.getStatus())) {
                latlng = orderTrace.getCurrentLocation();
            } else if (OrderState.Waiting.equals(status)) {
                if (state.arrivePos != null) {
                    latlng = state.arrivePos.toLatLng();
                }
            } else if (OrderState.Destination.equals(status)) {
                if (state.finishPos != null) {
                    latlng = state.finishPos.toLatLng();
                }
            } else if (OrderManager.isCompleted(orderBean)) {
                if (state.getCompletePos() != null) {
                    latlng = state.getCompletePos().toLatLng();
                }
            }

        }

        // The coordinates are stored as decimal strings, so latitude 31.2 becomes "31.2". When no
        // position was found, lat/lng keep their old values.
        if (latlng != null) {
            orderBean.lat = String.valueOf(latlng.latitude);
            orderBean.lng = String.valueOf(latlng.longitude);
        }
    }

    /**
     * Refits using the order, trace and marker flag held by the current detail overlay; it does
     * nothing while there is no overlay.
     */
    private void updateMapScale(boolean updateCameraView) {
        Logger.d("EMAP", "****updateOrderMapScale0");
        if (detailOverlay != null) {
            Logger.d("EMAP", "****updateOrderMapScale1");
            fitMapToOrder(detailOverlay.isShowMarker(), updateCameraView, detailOverlay.getOrder(), detailOverlay.getOrderTrace());
        }
    }


    private synchronized void fitMapToOrder(final boolean updateMarker, final boolean updateCameraView, final Order orderBean,
                                            final OrderTraceInfo orderTrace) {
        runOnMap(new Runnable() {
            @Override
            public void run() {
                boolean updateOkay = false;
                // The fit-all branch frames every known point. The other branch only recentres on
                // a single position, and only when needed.
                if (updateMarker || mapType == MAP_TYPE_SATELLITE) {
                    updateOkay = true;
                }
                if (updateOkay) {
                    Logger.d("EMAP", "****updateOrderMapScale2");
                    // Points are gathered in this order: accept, arrive, finish and complete
                    // positions. The driver's current position is added only for Accepted or
                    // Driving orders, and the user's location for Accepted orders. The user's
                    // location is also added when nothing else was found. Finally, every arrival
                    // and drive point from the trace overlay's own trace is added.
                    List<LatLng> points = new ArrayList<LatLng>();
                    if (orderTrace != null && orderTrace.orderStatesInfo != null) {
                        OrderStatesInfo orderStates = orderTrace.orderStatesInfo;
                        if (orderStates.acceptPos != null) {
                            points.add(orderStates.acceptPos.toLatLng());
                        }
                        if (orderStates.arrivePos != null) {
                            points.add(orderStates.arrivePos.toLatLng());
                        }

                        if (orderStates.finishPos != null) {
                            points.add(orderStates.finishPos.toLatLng());
                        }
                        if (orderStates.getCompletePos() != null) {
                            points.add(orderStates.getCompletePos().toLatLng());
                        }

                        if (orderStates.currentPos != null && orderBean != null && (OrderState.Accepted.equals(orderBean.getStatus()) || OrderState.Driving.equals(orderBean.getStatus()))) {
                            points.add(orderStates.currentPos.toLatLng());
                        }
                    }
                    if (orderBean != null && OrderState.Accepted.equals(orderBean.getStatus()) && LocationManager2.getInstance().getLocationAddress() != null) {
                        points.add(LocationManager2.getInstance().getLocationAddress().toLatLng());
                    }

                    if (points.size() == 0 && LocationManager2.getInstance().getLocationAddress() != null) {
                        points.add(LocationManager2.getInstance().getLocationAddress().toLatLng());
                    }

                    if (traceOverlay != null) {

                        OrderTraceInfo traceTmp = traceOverlay.getOrderTrace();
                        if (traceTmp != null) {

                            List<LatLng> traceList = traceTmp.getArrivalLatLngs();

                            if (traceList != null) {
                                for (LatLng l : traceList) {
                                    points.add(l);
                                }
                            }

                            traceList = traceTmp.getDriveLatLngs();

                            if (traceList != null) {
                                for (LatLng l : traceList) {
                                    points.add(l);
                                }
                            }
                        }
                    }
                    Logger.d("EMAP", "****updateOrderMapScale20 points size:" + points.size());
                    // The list can still be empty when there is no trace and no cached user
                    // location.
                    MapViewUtils.zoomToFitRoute(mapView, points, null, null, false);
                    Logger.d("EMAP", "****updateOrderMapScale21");
                } else {
                    Logger.d("EMAP", "****updateOrderMapScale3");
                    if (orderBean != null) {
                        Logger.d("EMAP", "****updateOrderMapScale30");
                        // This branch only moves the map when a user location is cached, even
                        // though currentPos may end up coming from the trace or the order.
                        AddressInfo2 currentLocation = LocationManager2.getInstance().getLocationAddress();
                        if (currentLocation != null) {
                            Logger.d("EMAP", "****updateOrderMapScale31");
                            LatLng currentPos = currentLocation.toLatLng();

                            // Priority order: the trace's currentPos, then order.lat/lng, then the
                            // user's location. Non-empty lat/lng strings go through
                            // Double.parseDouble.
                            if (orderTrace != null && orderTrace.orderStatesInfo != null && orderTrace.orderStatesInfo.currentPos != null) {
                                currentPos = orderTrace.orderStatesInfo.currentPos.toLatLng();
                            } else if (!TextUtils.isEmpty(orderBean.lat) && !TextUtils.isEmpty(orderBean.lng)) {
                                currentPos = new LatLng(Double.parseDouble(orderBean.lat), Double.parseDouble(orderBean.lng));
                            }
                            Logger.d("EMAP", "****updateOrderMapScale32");
                            if (baiduMap != null && baiduMap.getProjection() != null && currentPos != null) {
                                Logger.d("EMAP", "****updateOrderMapScale33");
                                Point p = baiduMap.getProjection().toScreenLocation(currentPos);
                                //强制更新或位置点靠近/超出屏幕边缘时，才移动地图中心点
                                if (updateCameraView || (p.x <= 10) || (p.y <= 10) || (p.x >= AppUtil.getScreenWidth(viewContext)) || p.y >= AppUtil.getScreenHeight(viewContext)) {
                                    Logger.d("EMAP", "****updateOrderMapScale34");
                                    MapViewUtils.moveToPoint(mapView, currentPos, false);
                                }
                            }
                            Logger.d("EMAP", "****updateOrderMapScale35");
                        }
                        Logger.d("EMAP", "****updateOrderMapScale36");
                    }
                }
            }
        });
    }

    private synchronized void showDetailOverlay(final Order order, final OrderTraceInfo orderTrace, final boolean showMarker) {
        // Calls less than 200 ms after the last accepted call are dropped entirely. With calls at
        // 1000, 1150 and 1250 ms, the second is dropped and the third is accepted, because 1250 −
        // 1000 = 250 ms. Only accepted calls update lastDetailTime.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastDetailTime < 200) {
            DebugView.log("+--show detailOverlay show id=" + detailId + " ,<200 return");
            return;
        }
        lastDetailTime = currentTime;
        // The counter goes up once per accepted call, so two calls in the same millisecond still
        // get different ids.
        detailId = System.currentTimeMillis() + "_" + detailCounter++;
        DebugView.log("+--show detailOverlay id= " + detailId);
        if (order != null && !TextUtils.isEmpty(order.imageUrl)) {
            // The first fetch only loads the image into Picasso's cache. On success, a worker
            // thread reloads it from the cache alone (OFFLINE) with ImageTransform applied,
            // because Picasso's blocking get() must not run on the main thread.
            Picasso.with(EDJApp.getGlobalContext()).load(order.imageUrl).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                final Bitmap bitmap = Picasso.with(EDJApp.getGlobalContext()).load(order.imageUrl).transform(new ImageTransform())
                                        .networkPolicy(NetworkPolicy.OFFLINE).get();
                                if (bitmap != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This takes the same lock as the synchronized
                                            // methods, so the overlay swap cannot interleave with
                                            // them. detailId is read when this runs, so a newer
                                            // accepted call's id is used.
                                            synchronized (OrderPathMapView.this) {
                                                clearDetailOverlay();
                                                detailOverlay = new DetailOverlay(viewContext, baiduMap, order, orderTrace, bitmap, showMarker, detailId);
                                                detailOverlay.setListener(OrderPathMapView.this);
                                                detailOverlay.addToMap();
                                                detailOverlay.show();
                                            }
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                @Override
                public void onError() {
                    // A failed download falls back to a detail overlay without an image.
                    DebugView.log("  - onError id=" + detailId);
                    OrderPathMapView.this.showDetailWithoutImage(order, orderTrace, showMarker);
                }

            });

        } else {
            DebugView.log("  - detail=null id=" + detailId);
            OrderPathMapView.this.showDetailWithoutImage(order, orderTrace, showMarker);
        }


    }

    /**
     * Not synchronized itself. It is called from synchronized showDetailOverlay and from the
     * Picasso error callback.
     */
    private void showDetailWithoutImage(Order order, OrderTraceInfo orderTrace, boolean showMarker) {
        clearDetailOverlay();
        detailOverlay = new DetailOverlay(viewContext, baiduMap, order, orderTrace, null, showMarker, detailId);
        detailOverlay.setListener(OrderPathMapView.this);
        detailOverlay.addToMap();
        detailOverlay.show();
    }

    public void toggleMapType() {
        if (mapType == MAP_TYPE_NORMAL) {
            regionTypeImage.setImageResource(R.drawable.btn_maptool4);
            mapType = MAP_TYPE_SATELLITE;
        } else {
            regionTypeImage.setImageResource(R.drawable.btn_maptool3);
            mapType = MAP_TYPE_NORMAL;
        }

        // The event parameter is "0" for normal and "1" for satellite. The refit is then forced
        // with updateCameraView = true.
        String paramValue = mapType == 0 ? "0" : "1";
        EventReporter.reportType(EventPage.OrderMapType.getValue(), EventAction.Click.getValue(), paramValue);
        updateMapScale(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_region_type:
                toggleMapType();
                // The map type is toggled before the callback is notified, so the callback sees
                // the new state.
                if (callback != null) {
                    callback.onRegionButtonClick();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public Boolean isTrafficEnabled() {
        // Defaults to false without a callback; otherwise the callback's Boolean is returned as
        // is.
        Boolean flag = false;
        if (callback != null) {
            flag = callback.isTrafficEnabled();
        }
        return flag;
    }

    @Override
    public Boolean isSatelliteEnabled() {
        Boolean flag = false;
        if (callback != null) {
            flag = callback.isSatelliteEnabled();
        }
        return flag;
    }

    /**
     * Implemented by the screen hosting the map. onMapLoaded2 and onRegionButtonClick are events,
     * and the two Boolean methods supply the traffic and satellite flags.
     */
    public interface MapCallback {
        void onMapLoaded2();

        void onRegionButtonClick();

        Boolean isTrafficEnabled();

        Boolean isSatelliteEnabled();
    }
}
