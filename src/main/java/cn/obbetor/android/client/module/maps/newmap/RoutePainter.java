/*
 * Every search runs the Baidu driving route search, whatever the travel mode. The mode is saved in
 * a field first and read again when the asynchronous result arrives. The result handler takes the
 * first route line. For driving it keeps the line's own duration; for other modes it divides the
 * line's length by a fixed speed. It then reports minutes rounded up along with the seconds. One
 * RoutePlanSearch is created lazily and reused until destroy. Only the latest mode is kept, so a
 * result that arrives after a newer search is timed with the newer mode.
 */
package cn.obbetor.android.client.module.maps.newmap;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import cn.obbetor.android.client.module.maps.newmap.navi.NaviPattern;

/**
 * Plans the route from the driver to a place and reports how long it takes. The route is planned
 * by car; for the other ways of travel its length is timed at their own speed.
 */
public class RoutePainter implements OnGetRoutePlanResultListener {

    public interface RouteEtaListener {
        /** Minutes and seconds to arrive, for the way of travel asked. */
        void onRouteEta(int etaMinutes, int routeSeconds, NaviPattern routeMode);
    }

    /**
     * Speeds are in metres per second. Walking is 5 km/h, about 1.389 m/s; biking is 15 km/h,
     * about 4.167 m/s; electric biking is 20 km/h, about 5.556 m/s.
     */
    private static final double WALK_MPS = 5 / 3.6;
    private static final double BIKE_MPS = 15 / 3.6;
    private static final double ELECTRIC_BIKE_MPS = 20 / 3.6;

    private final RouteEtaListener listener;
    private RoutePlanSearch search;
    /**
     * Mode of the latest search, read by onGetDrivingRouteResult to pick how the route is timed.
     */
    private NaviPattern mode = NaviPattern.DRIVING;

    public RoutePainter(RouteEtaListener listener) {
        this.listener = listener;
    }

    public void searchDrivingRoute(LatLng start, LatLng end) {
        search(start, end, NaviPattern.DRIVING);
    }

    public void searchWalkingRoute(LatLng start, LatLng end) {
        search(start, end, NaviPattern.WALKING);
    }

    public void searchBikingRoute(LatLng start, LatLng end) {
        search(start, end, NaviPattern.BIKING);
    }

    public void searchElectricBikingRoute(LatLng start, LatLng end) {
        search(start, end, NaviPattern.ELECTRIC_BIKING);
    }

    /**
     * The mode is overwritten before the request goes out, so the pending result is timed with it.
     */
    private void search(LatLng start, LatLng end, NaviPattern mode) {
        this.mode = mode;
        // Created on first use and then reused; after destroy, the next search creates a new one.
        if (search == null) {
            search = RoutePlanSearch.newInstance();
            search.setOnGetRoutePlanResultListener(this);
        }
        search.drivingSearch(new DrivingRoutePlanOption().from(PlanNode.withLocation(start)).to(PlanNode.withLocation(end)));
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Errors, empty results or a missing listener end the handler silently, so the listener
        // hears nothing for a failed search.
        if (listener == null || result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                || result.getRouteLines() == null || result.getRouteLines().isEmpty()) {
            return;
        }
        // Only the first route line is used.
        DrivingRouteLine line = result.getRouteLines().get(0);
        int seconds;
        switch (mode) {
            case WALKING:
            // OTHER is timed as walking. Example: 1000 m divided by 5/3.6 m/s gives 720 s.
            case OTHER:
                seconds = (int) Math.round(line.getDistance() / WALK_MPS);
                break;
            case BIKING:
                seconds = (int) Math.round(line.getDistance() / BIKE_MPS);
                break;
            case ELECTRIC_BIKING:
                seconds = (int) Math.round(line.getDistance() / ELECTRIC_BIKE_MPS);
                break;
            // DRIVING keeps the duration the route search returned, in seconds.
            default:
                seconds = line.getDuration();
                break;
        }
        // (seconds + 59) / 60 rounds up to whole minutes: 720 s gives 12, 721 s gives 13, and 0 s
        // gives 0.
        listener.onRouteEta((seconds + 59) / 60, seconds, mode);
    }

    /**
     * The field is nulled after release, so a second call does nothing.
     */
    public void destroy() {
        if (search != null) {
            search.destroy();
            search = null;
        }
    }
}
