// Stand-in for Baidu search SDK: a driving route as the straight line from start to end (distance in metres, duration at 30 km/h), answered on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;
import java.util.Collections;

/**
 * Rather than asking Baidu's route service, builds one straight step from start to end; 1000 m
 * gives round(1000 / 8.333) = 120 s. A missing end posts RESULT_NOT_FOUND, and the policies are
 * ignored.
 */
public class RoutePlanSearch {
    private static final double METRES_PER_SECOND = 30 / 3.6;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption o) {
        if (o == null) return false;
        LatLng from = o.from == null ? null : o.from.location, to = o.to == null ? null : o.to.location;
        final DrivingRouteResult r = new DrivingRouteResult();
        if (from == null || to == null) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = (int) Math.round(LocalPlaces.distance(from, to));
            int duration = (int) Math.round(distance / METRES_PER_SECOND);
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
            step.setDistance(distance);
            step.setDuration(duration);
            step.setWayPoints(Arrays.asList(from, to));
            DrivingRouteLine line = new DrivingRouteLine();
            line.setSteps(Collections.singletonList(step));
            line.setDistance(distance);
            line.setDuration(duration);
            r.lines = Collections.singletonList(line);
        }
        handler.post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(r);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
