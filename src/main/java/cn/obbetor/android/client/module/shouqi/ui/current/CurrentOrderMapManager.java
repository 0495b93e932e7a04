/*
 * Draws a ride order's state on a Baidu map: pickup and drop-off markers with address labels, a
 * car marker, a planned driving route and an info window over the car. updateOrderStatus is the
 * main entry point. It stores the status, picks the start and end plan nodes, and rebuilds the car
 * marker options. For pickup and in-trip statuses it also starts a driving search, and that
 * search's listener draws the route and reports distance and duration. createOverlays then returns
 * the stored option objects that belong to the stored status. The plan nodes read signUpLocation
 * and signDownLocation, so these are expected to be set before the matching statuses arrive.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.shouqi.order.OrderState;
import cn.obbetor.android.client.home.carlife.route.RouteOverlay;
import cn.obbetor.android.client.biz.mapsearch.listener.RoutePlanResultListener;
import cn.obbetor.android.client.module.maps.BaseOverlay;
import cn.obbetor.android.client.module.shouqi.ui.history.SQMapView;
import cn.obbetor.android.client.util.DensityUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits the overlays and overlayOptions lists from BaseOverlay; clearCarOverlay edits those
 * lists directly.
 */
public class CurrentOrderMapManager extends BaseOverlay {
    private BaiduMap baiduMap;
    private Context context;
    private SQMapView mapView;
    // 车辆icon
    private BitmapDescriptor carIcon;
    /**
     * Rebuilt on every updateOrderStatus call with the car's latest position and heading.
     */
    private OverlayOptions carMarkerOptions;
    // 接车点
    private OverlayOptions signUpMarkerOptions;
    /**
     * Address labels; signDownTextOptions is null when no drop-off address was given and after
     * setSignDownMarker.
     */
    private OverlayOptions signUpTextOptions;
    private OverlayOptions signDownTextOptions;
    /**
     * The pickup label overlay that is actually on the map, kept so resetSignUpPoint can take it
     * off before drawing a new one.
     */
    private Overlay signUpTextOverlay;
    // 送驾点
    private OverlayOptions signDownMarkerOptions;
    // 定位精度圈颜色
    private static final int accuracyCircleFillColor = 16777215;
    private static final int accuracyCircleStrokeColor = 16777215;
    private RoutePlanSearch routePlanSearch;
    private PlanNode startNode;
    private PlanNode endNode;
    /**
     * Last status code given to updateOrderStatus; createOverlays and the route listener both read
     * it.
     */
    private int orderStatus;
    private RouteOverlay routeOverlay;
    /**
     * First route line of the most recent successful search; null until a result arrives.
     */
    private DrivingRouteLine drivingRoute;
    private DrivingRoutePlanOption.DrivingPolicy drivingPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST;
    private TextView statusText;
    private View infoWindowView;
    private LatLng signUpLocation;
    private LatLng signDownLocation;
    /**
     * Pickup marker and label that addSignUpMarker adds straight to the map, outside the inherited
     * lists; they are removed once the trip is IN_PROGRESS.
     */
    private List<Overlay> overlays2 = new ArrayList<>();
    /**
     * Decides whether updateOrderStatus shows or hides the info window; the route listener also
     * sets it.
     */
    private boolean infoWindowShown = false;
    private RouteEstimateListener routeEstimateListener;

    public CurrentOrderMapManager(SQMapView sqMapView, BaiduMap baiduMap, Context context) {
        super(baiduMap);
        this.mapView = sqMapView;
        this.baiduMap = baiduMap;
        this.context = context;
        // init uses context and baiduMap, so it must run after both fields are assigned.
        init();
    }

    private void init() {

        // 定位图标
        BitmapDescriptor locationDescriptor = BitmapDescriptorFactory
                .fromView(LayoutInflater.from(context).inflate(R.layout.sq_location_marker, null));
        // NORMAL mode does not move the camera; the true argument enables direction on the custom
        // location icon.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, locationDescriptor, accuracyCircleFillColor, accuracyCircleStrokeColor);
        baiduMap.setMyLocationConfiguration(config);
        baiduMap.setMyLocationEnabled(true);

        // 提示信息弹出窗
        infoWindowView = LayoutInflater.from(context).inflate(R.layout.sq_info_window_driver, null);
        statusText = (TextView) infoWindowView.findViewById(R.id.tv_driver_info);
        //路径规划
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener() {
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                // Any error leaves the previous drivingRoute and drawn route untouched.
                if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {

                    drivingRoute = drivingRouteResult.getRouteLines().get(0);

                    if (drivingRoute != null) {
                        infoWindowShown = true;

                        // The route overlay is created lazily on the first result. Later results
                        // clear the old lines before drawing, so routes do not pile up; both
                        // branches apply the same padding.
                        if (routeOverlay == null) {
                            routeOverlay = new RouteOverlay(baiduMap);
                            routeOverlay.showRoute(drivingRoute);
                            routeOverlay.refreshOverlays();
                            routeOverlay.setPadding(250, 300, 250, 800);
                        } else {
                            routeOverlay.clearOverlays();
                            routeOverlay.showRoute(drivingRoute);
                            routeOverlay.refreshOverlays();
                            routeOverlay.setPadding(250, 300, 250, 800);
                        }
                    }

                    // Distance and duration reach the listener only during the trip; in the pickup
                    // phase they go into statusText instead.
                    if(orderStatus ==  OrderState.IN_PROGRESS.getCode()) {
                        routeEstimateListener.onRouteEstimate(drivingRoute.getDistance(), drivingRoute.getDuration());
                    }
                }
            }
        });
    }

    /**
     * Finds car markers by the "car" = 1 extra info set in updateOrderStatus. remove() takes them
     * off the map, and the list removals wait until after the loop so overlays is not changed
     * while it is being iterated.
     */
    public synchronized void clearCarOverlay() {
        if (baiduMap == null)
            return;
        Overlay carOverlay = null;
        // 清除车标
        for (Overlay overlay : this.overlays) {
            if (overlay != null) {
                Bundle bundle = overlay.getExtraInfo();
                if (bundle != null && bundle.getInt("car", 0) == 1) {
                    overlay.remove();
                    carOverlay = overlay;
                }
            }
        }
        overlays.remove(carOverlay);
        overlayOptions.remove(carOverlay);
    }

    /**
     * Removes the old address label first so two labels do not overlap, then sets the point again.
     */
    void resetSignUpPoint(double lat, double lon, String address) {
        if (signUpTextOverlay != null) {
            signUpTextOverlay.remove();
        }
        setSignUpPoint(lat, lon, address);
    }

    public void setSignUpPoint(double lat, double lon, String address) {
        LatLng signDaiJiaLatLng = new LatLng(lat, lon);
        setSignUpLocation(signDaiJiaLatLng);
        addSignUpMarker(signDaiJiaLatLng, address);
    }


    public void setRouteEstimateListener(RouteEstimateListener listener) {
        this.routeEstimateListener = listener;
    }

    /**
     * Relies on status codes being ordered, so every code at or above END_TRIP counts as ended.
     */
    void onTripEnded(int status) {
        if(status >= OrderState.END_TRIP.getCode()) {
            clearCarOverlay();
            if (routeOverlay != null) {
                routeOverlay.clearOverlays();
            }
            baiduMap.hideInfoWindow();
            infoWindowShown = false;
        }
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        // Pickup statuses list the pickup marker, its label and the car. Statuses from IN_PROGRESS
        // through OFFLINE_PAY list the drop-off marker and any labels. Any other status gives an
        // empty list.
        List<OverlayOptions> options = new ArrayList<>();

        // 添加接车点
        if (orderStatus == OrderState.ACCEPTED.getCode() || orderStatus == OrderState.SETOUT
                .getCode() || orderStatus == OrderState.ARRIVING.getCode() || orderStatus == OrderState
                .REASSIGN.getCode()) {
            // 接车点图标
            options.add(signUpMarkerOptions);
            options.add(signUpTextOptions);
            options.add(carMarkerOptions);
        } else if (orderStatus >= OrderState.IN_PROGRESS.getCode() && orderStatus <= OrderState.OFFLINE_PAY
                .getCode()) {
            // 添加送驾点
            options.add(signDownMarkerOptions);
            if (signDownTextOptions != null) {
                options.add(signDownTextOptions);
            }
            if (signUpTextOptions != null) {
                options.add(signUpTextOptions);
            }
            // The car appears only while the trip runs; later statuses in the range show only the
            // endpoints.
            if (orderStatus == OrderState.IN_PROGRESS.getCode()) {
                options.add(carMarkerOptions);
            }

        }
        return options;
    }

    /**
     * 查询路线信息
     */
    private void searchRoute(PlanNode from, PlanNode to) {
        // The search is asynchronous: its result arrives in the listener set in init, not here.
        DrivingRoutePlanOption drivingOption = new DrivingRoutePlanOption();
        drivingOption.policy(drivingPolicy)
                .from(from)
                .to(to);
        // Asks for traffic conditions along with the route path.
        drivingOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);
        routePlanSearch.drivingSearch(drivingOption);
    }

    /**
     * 设置接车点经纬度
     */
    public void setSignUpLocation(LatLng signUpLocation) {
        // Stores a new LatLng built from the coordinates rather than the caller's instance.
        this.signUpLocation = new LatLng(signUpLocation.latitude, signUpLocation.longitude);
    }

    /**
     * 添加接车点
     */
    public void addSignUpMarker(LatLng point, String address) {
        BitmapDescriptor downBD = BitmapDescriptorFactory
                .fromResource(R.drawable.map_sign_up);
        // The local variable shadows the field; the field is only assigned at the end, after the
        // marker is drawn.
        OverlayOptions signUpMarkerOptions = new MarkerOptions().position(point).zIndex(10).icon
                (downBD).draggable(true);
        // With a null or empty address no label is drawn, and signUpTextOptions keeps whatever
        // value it had before.
        if (!TextUtils.isEmpty(address)) {
            signUpTextOptions = new TextOptions().fontSize(36).typeface(Typeface.DEFAULT)
                    .fontColor(context.getResources().getColor(R.color.color_19191A)).zIndex(10).text(address).position
                            (point);

            // Drawn right away and also kept in signUpTextOptions, so createOverlays can list it.
            Overlay overlay = baiduMap.addOverlay(signUpTextOptions);
            signUpTextOverlay = overlay;
            overlays2.add(overlay);
        }
        Overlay overlay1 = baiduMap.addOverlay(signUpMarkerOptions);
        overlays2.add(overlay1);
        this.signUpMarkerOptions = signUpMarkerOptions;
    }


    /**
     * 设置送驾点标记
     */
    public void setSignDownMarker(LatLng point) {
        // A null point leaves the map and every field unchanged.
        if (point == null) {
            return;
        }
        // Once a drop-off point exists, the my-location layer is turned off and any drawn route is
        // cleared.
        baiduMap.setMyLocationEnabled(false);
        if (routeOverlay != null) {
            routeOverlay.clearOverlays();
        }
        BitmapDescriptor downBD = BitmapDescriptorFactory
                .fromResource(R.drawable.map_sign_down);
        signDownMarkerOptions = new MarkerOptions().position(point).zIndex(9).icon
                (downBD).draggable(true);
        // Drops any drop-off label set earlier by setSignDownLocation.
        signDownTextOptions = null;

    }

    /**
     * The status is stored even when currentPoint is null; only the node, marker and window work
     * is skipped.
     */
    void updateOrderStatus(int orderStatus, float direction, LatLng currentPoint) {
        this.orderStatus = orderStatus;
        if (currentPoint == null) {
            return;
        }
        // ARRIVING is left out here, so no route is planned once the car is at the pickup point.
        if (orderStatus == OrderState.ACCEPTED.getCode() || orderStatus == OrderState.REASSIGN.getCode() ||
                orderStatus == OrderState.SETOUT.getCode()) {
            startNode = PlanNode.withLocation(currentPoint);
            endNode = PlanNode.withLocation(signUpLocation);
        } else if (orderStatus == OrderState.IN_PROGRESS.getCode()) {
            startNode = PlanNode.withLocation(currentPoint);
            endNode = PlanNode.withLocation(signDownLocation);
            // At trip start the pickup marker and label drawn by addSignUpMarker are taken off the
            // map.
            if (overlays2.size() > 0) {
                for (Overlay overlay : overlays2) {
                    overlay.remove();
                }
            }
        }

        // 添加车辆标识
        carIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_sq_car);
        Bundle extraInfo = new Bundle();
        // clearCarOverlay finds the car marker by this tag.
        extraInfo.putInt("car", 1); // 标识车辆和地图上使用的车辆
        // rotate(direction) turns the car icon to the given heading.
        carMarkerOptions = new MarkerOptions().rotate(direction).position(currentPoint).icon(carIcon).extraInfo
                (extraInfo)
                .zIndex(9);


        if (orderStatus == OrderState.ACCEPTED.getCode() || orderStatus == OrderState.SETOUT
                .getCode() || orderStatus == OrderState
                .REASSIGN.getCode()) {
            // The text below uses the route from an earlier completed search, because this new
            // search has not answered yet; before the first result nothing is written.
            searchRoute(startNode, endNode);
            if (drivingRoute != null) {
                statusText.setText(buildDistanceText(drivingRoute.getDistance(), drivingRoute.getDuration()));
            }

        } else if (orderStatus == OrderState.ARRIVING.getCode()) {
            // At the pickup point the route is cleared and the waiting message is shown instead.
            if (routeOverlay != null) {
                routeOverlay.clearOverlays();
            }
            infoWindowShown = true;
            statusText.setText(context.getString(R.string.order_waiting));
        } else if (orderStatus == OrderState.IN_PROGRESS.getCode()) {
            infoWindowShown = true;
            statusText.setText(context.getString(R.string.driver_servicing));
            searchRoute(startNode, endNode);
        } else if (orderStatus == OrderState.COMPLETED.getCode() || orderStatus == OrderState
                .ONLINE_PAY_TO_EDJ.getCode()
                || orderStatus == OrderState.ONLINE_PAY.getCode() || orderStatus == OrderState.OFFLINE_PAY.getCode()
                || orderStatus == OrderState.END_TRIP.getCode()) {
            // Completed, payment, ended and cancelled statuses all hide the window.
            infoWindowShown = false;

        } else if (orderStatus == OrderState.CS_CANCELED.getCode() || orderStatus == OrderState.CUSTOMER_CANCELED
                .getCode()) {
            infoWindowShown = false;
        }
        // The offset of -35 dp is converted to pixels for the window's vertical offset from the
        // car's point.
        InfoWindow infoWindow = new InfoWindow(infoWindowView, currentPoint, DensityUtil
                .dp2px(context, -35.0F));
        if (infoWindowShown) {
            infoWindowView.setVisibility(View.VISIBLE);
            baiduMap.showInfoWindow(infoWindow);
        } else {
            infoWindowView.setVisibility(View.GONE);
            baiduMap.hideInfoWindow(infoWindow);
        }
    }


    /**
     * 添加送驾点
     */
    void setSignDownLocation(double lat, double lon, String address) {
        // Sets the drop-off point used as the end node once the trip is IN_PROGRESS; the marker is
        // kept as options for createOverlays, not drawn here.
        baiduMap.setMyLocationEnabled(false);
        signDownLocation = new LatLng(lat, lon);
        BitmapDescriptor downBD = BitmapDescriptorFactory
                .fromResource(R.drawable.map_sign_down);
        OverlayOptions signDaiJiaMarkerOptions = new MarkerOptions().position(signDownLocation).zIndex(9).icon(downBD)
                .draggable(true);
        if (!TextUtils.isEmpty(address)) {
            signDownTextOptions = new TextOptions().fontSize(36).typeface(Typeface.DEFAULT)
                    .fontColor(context.getResources().getColor(R.color.color_19191A)).zIndex(10).text(address).position
                            (signDownLocation);
        }
        this.signDownMarkerOptions = signDaiJiaMarkerOptions;
    }

    /**
     * The map view is disabled only while the order is BOOKING.
     */
    void setMapEnabled(int orderState) {
        int status = OrderState.BOOKING.getCode();
        boolean isNotBooking = orderState != status;
        mapView.setEnabled(isNotBooking);
    }


    /**
     * Builds the pickup info text. For 800 and 20: 0.8 km is below 1, so the distance shows as
     * "800" with 米. round(20/60) = round(0.33) = 0, so the minutes become "1", giving 距您800米
     * 预计1分钟到达. For 2500 and 500 the text shows "2.5" 公里 and round(8.33) = 8 minutes.
     */
    private SpannableStringBuilder buildDistanceText(int distance, int duration) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("距您");
        int start = builder.length();
        builder.append(distance / 1000.0f >= 1 ? String.format("%.1f", distance / 1000.0f) : String.format("%d",
                distance));
        int end = builder.length();
        builder.append(distance / 1000.0f >= 1 ? "公里 预计" : "米 预计");
        int s = builder.length();
        // The minute count never shows below 1.
        builder.append(Math.round(duration / 60.0f) == 0 ? "1" : String.valueOf(Math.round(duration / 60.0f)));
        int e = builder.length();
        builder.append("分钟到达");

        // Colours only the distance number and the minute number; start/end and s/e mark where
        // each number begins and ends.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2E97D6")), start, end, Spanned
                .SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2E97D6")), s, e, Spanned
                .SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * A polyline needs at least two points; with fewer, nothing is drawn.
     */
    public void drawRouteArrows(List<LatLng> routePoints) {
        if (routePoints == null || routePoints.size() < 2) {
            return;
        }
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png");
        List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
        textureList.add(bitmapDescriptor);
        List<Integer> textureIndex = new ArrayList<Integer>();
        // A single texture index of 0 points every segment at the one arrow image.
        textureIndex.add(0);
        PolylineOptions polylineOptions = new PolylineOptions().width(20)
                .points(routePoints).dottedLine(true).customTextureList(textureList).textureIndex(textureIndex);
        // The polyline is added straight to the map and not kept in any list of this class.
        baiduMap.addOverlay(polylineOptions);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns false, so clicks are not handled here.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    /**
     * The route listener calls this only for IN_PROGRESS; buildDistanceText treats the same values
     * as metres and seconds.
     */
    public interface RouteEstimateListener {
        void onRouteEstimate(int distance, int duration);
    }
}
