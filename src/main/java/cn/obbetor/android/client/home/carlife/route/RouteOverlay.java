/*
 * Builds the map overlays for one driving route: showRoute stores the line, and createOverlays
 * joins the waypoints of all its steps into one blue polyline with a start marker on the first
 * point and an end marker on the last. setPadding fits the camera through the inherited
 * fitMarkersWithPadding. Marker and polyline clicks both return false.
 */
package cn.obbetor.android.client.home.carlife.route;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.maps.BaseOverlay;

/** A driving route on the home map: its line with start and end marks. */
public class RouteOverlay extends BaseOverlay {

    private DrivingRouteLine route;

    public RouteOverlay(BaiduMap map) {
        super(map);
    }

    /**
     * Only stores the route for createOverlays to read; calling it draws nothing by itself.
     */
    public void showRoute(DrivingRouteLine route) {
        this.route = route;
    }

    /** Moves the map so that the whole route fits inside these paddings. */
    public void setPadding(int left, int top, int right, int bottom) {
        fitMarkersWithPadding(left, top, right, bottom);
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        // With no route or no step list, the list stays empty and nothing is drawn.
        if (route == null || route.getAllStep() == null) {
            return list;
        }
        // Points from all steps are joined in step order; a step whose waypoints are null adds
        // nothing.
        List<LatLng> points = new ArrayList<LatLng>();
        for (DrivingRouteLine.DrivingStep step : route.getAllStep()) {
            if (step.getWayPoints() != null) {
                points.addAll(step.getWayPoints());
            }
        }
        // A polyline needs at least two points, so with zero or one point nothing is drawn, not
        // even the markers.
        if (points.size() < 2) {
            return list;
        }
        list.add(new PolylineOptions().points(points).width(10).color(Color.parseColor("#3D8FF8")));
        // For waypoints A, B, ..., Z, A gets map_sign_start and Z gets map_sign_down; the line
        // comes first in the list, then the two markers.
        list.add(new MarkerOptions().position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_sign_start)));
        list.add(new MarkerOptions().position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_sign_down)));
        return list;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns false for every marker click; this overlay adds no click handling of its own.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
