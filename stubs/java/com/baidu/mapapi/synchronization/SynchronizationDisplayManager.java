// Stand-in for Baidu Map synchronization SDK: shows an order's start, end and car markers, the car's info window and a straight route line on the map, and reports the remaining distance and minutes (30 km/h) to its listeners.
package com.baidu.mapapi.synchronization;

import android.content.Context;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.LocalPlaces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws an order on the map: render() reuses or re-adds the start, end and car markers, reopens
 * the car info window and draws a straight line from the driver to the start while the state is at
 * most 3, otherwise to the end. The constructor and every update call render. updateOrderState
 * tells each listener the state and, for states 2 to 4, the remaining metres and minutes at 30
 * km/h.
 */
public class SynchronizationDisplayManager {
    private final BaiduMap map;
    private final RoleOptions role;
    private DisplayOptions options;
    private final List<SynchronizationDisplayListener> listeners = new ArrayList<>();
    private Marker startMarker, endMarker, carMarker;
    private Polyline route;
    private InfoWindow carWindow;
    private int orderState, freshFrequency = 5;
    private boolean paused;

    public SynchronizationDisplayManager(Context context, BaiduMap map, RoleOptions role, DisplayOptions options) {
        this.map = map;
        this.role = role == null ? new RoleOptions() : role;
        this.options = options == null ? new DisplayOptions() : options;
        render();
    }

    public void registerSynchronizationDisplayListener(SynchronizationDisplayListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void unRegisterSynchronizationDisplayListener(SynchronizationDisplayListener l) {
        listeners.remove(l);
    }

    public void setDriverPositionFreshFrequency(int seconds) {
        freshFrequency = seconds;
    }

    public void updateOrderState(int state) {
        orderState = state;
        render();
        LatLng car = role.getDriverPosition(), target = orderState <= 3 ? role.getStartPosition() : role.getEndPosition();
        for (SynchronizationDisplayListener l : new ArrayList<>(listeners)) {
            l.onSynchronizationProcessResult(0, "order state " + state);
            if (car != null && target != null && state >= 2 && state <= 4) {
                double metres = LocalPlaces.distance(car, target);
                // 5000 m gives 5000 / 8.333 / 60 = 10 minutes.
                l.onRoutePlanInfoFreshFinished((float) (metres / (30 / 3.6) / 60), (long) metres);
            }
        }
    }

    public void updateDisplayOptions(DisplayOptions options) {
        if (options != null) this.options = options;
        render();
    }

    public void updateOrderEndPositionInfo(LatLng position, String name, String poiId, BitmapDescriptor icon) {
        role.setEndPosition(position).setEndPositionName(name);
        if (icon != null) options.setEndPositionIcon(icon);
        render();
    }

    public void updateCarPositionInfoWindowView(View view) {
        options.setCarInfoWindowView(view);
        render();
    }

    public void adjustVisibleSpanByUser() {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        boolean any = false;
        for (Marker m : new Marker[]{startMarker, endMarker, carMarker}) {
            if (m != null) {
                b.include(m.getPosition());
                any = true;
            }
        }
        if (any) map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build(), options.padLeft, options.padTop, options.padRight, options.padBottom));
    }

    public Marker getCarMarker() { return carMarker; }
    public Marker getStartPositionMarker() { return startMarker; }
    public Marker getEndPositionMarker() { return endMarker; }

    public void onPause() { paused = true; }
    public void onResume() { paused = false; }

    public void release() {
        for (Marker m : new Marker[]{startMarker, endMarker, carMarker}) if (m != null) m.remove();
        if (route != null) route.remove();
        if (carWindow != null) map.hideInfoWindow(carWindow);
        startMarker = endMarker = carMarker = null;
        route = null;
        carWindow = null;
        listeners.clear();
    }

    private Marker place(Marker m, boolean show, LatLng pos, BitmapDescriptor icon, int z) {
        if (!show || pos == null) {
            if (m != null) m.remove();
            return null;
        }
        if (m == null || m.isRemoved()) return (Marker) map.addOverlay(new MarkerOptions().position(pos).icon(icon).zIndex(z));
        m.setPosition(pos);
        m.setIcon(icon);
        m.setZIndex(z);
        return m;
    }

    private void render() {
        startMarker = place(startMarker, options.startIcon, role.getStartPosition(), options.startPositionIcon, options.startMarkerZ);
        endMarker = place(endMarker, options.endIcon, role.getEndPosition(), options.endPositionIcon, options.endMarkerZ);
        BitmapDescriptor carIcon = options.car3D && options.car3DIcons != null && !options.car3DIcons.isEmpty() ? options.car3DIcons.get(0) : options.carIconBitmap;
        carMarker = place(carMarker, options.carIcon || options.car3D, role.getDriverPosition(), carIcon, options.carMarkerZ);
        if (carWindow != null) map.hideInfoWindow(carWindow);
        carWindow = null;
        if (carMarker != null && options.carInfoWindow && options.carInfoView != null) {
            carWindow = new InfoWindow(options.carInfoView, carMarker.getPosition(), 0);
            map.showInfoWindow(carWindow);
        }
        if (route != null) route.remove();
        route = null;
        LatLng from = role.getDriverPosition() != null ? role.getDriverPosition() : role.getStartPosition();
        LatLng to = orderState <= 3 && role.getDriverPosition() != null ? role.getStartPosition() : role.getEndPosition();
        if (options.routePlan && from != null && to != null && !from.equals(to)) {
            route = (Polyline) map.addOverlay(new PolylineOptions().points(Arrays.asList(from, to)).width(options.routeLineWidth).color(0xff3385ff));
        }
    }
}
