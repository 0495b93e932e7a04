// Stand-in for Baidu Map SDK: the map model behind a MapView; keeps overlays, info windows, camera, my-location and listeners, and calls them back.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<>();
    final List<InfoWindow> infoWindows = new ArrayList<>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    MapStatus status = new MapStatus.Builder().build();
    private boolean myLocationEnabled, trafficEnabled, buildingsEnabled = true, loaded;
    MyLocationData locationData;
    MyLocationConfiguration locationConfiguration;
    private OnMapLoadedCallback loadedCallback;
    OnMapClickListener mapClickListener;
    OnMapStatusChangeListener statusChangeListener;
    OnMapTouchListener touchListener;
    OnMyLocationClickListener myLocationClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.build();
        o.map = this;
        overlays.add(o);
        invalidate();
        return o;
    }

    void removeOverlay(Overlay o) {
        overlays.remove(o);
        invalidate();
    }

    public void clear() {
        for (Overlay o : new ArrayList<>(overlays)) o.map = null;
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow w) {
        hideInfoWindow();
        infoWindows.add(w);
        view.infoWindowsChanged();
    }

    public void hideInfoWindow() {
        infoWindows.clear();
        view.infoWindowsChanged();
    }

    public void hideInfoWindow(InfoWindow w) {
        infoWindows.remove(w);
        view.infoWindowsChanged();
    }

    public List<InfoWindow> getAllInfoWindows() {
        return new ArrayList<>(infoWindows);
    }

    void moveInfoWindows(LatLng from, LatLng to) {
        for (InfoWindow w : infoWindows) if (w.position != null && w.position.equals(from)) w.position = to;
        view.requestLayout();
    }

    public MapStatus getMapStatus() {
        status.winRound.left = 0;
        status.winRound.top = 0;
        status.winRound.right = view.getWidth();
        status.winRound.bottom = view.getHeight();
        status.bound = new com.baidu.mapapi.model.LatLngBounds.Builder()
                .include(getProjection().fromScreenLocation(new android.graphics.Point(0, 0)))
                .include(getProjection().fromScreenLocation(new android.graphics.Point(view.getWidth(), view.getHeight()))).build();
        return status;
    }

    public List<Marker> getMarkersInBounds(com.baidu.mapapi.model.LatLngBounds bounds) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : overlays) if (o instanceof Marker && o.isVisible() && bounds.contains(((Marker) o).getPosition())) out.add((Marker) o);
        return out;
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus next = update.apply(status, view.getWidth(), view.getHeight());
        status = next;
        view.statusChanged();
        final OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) handler.post(new Runnable() {
            @Override
            public void run() {
                l.onMapStatusChangeStart(next);
                l.onMapStatusChangeStart(next, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                l.onMapStatusChange(next);
                l.onMapStatusChangeFinish(next);
            }
        });
    }

    /**
     * Applies the update at once through setMapStatus, while the SDK animates this change.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The duration is ignored and the update applies at once with no animation, unlike the SDK,
     * which animates over durationMs.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    void moveTo(MapStatus next, int phase) {
        status = next;
        view.statusChanged();
        if (statusChangeListener == null) return;
        if (phase == 0) {
            statusChangeListener.onMapStatusChangeStart(next);
            statusChangeListener.onMapStatusChangeStart(next, OnMapStatusChangeListener.REASON_GESTURE);
        }
        else if (phase == 1) statusChangeListener.onMapStatusChange(next);
        else statusChangeListener.onMapStatusChangeFinish(next);
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        invalidate();
        if (data != null && locationConfiguration != null
                && locationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
        }
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        invalidate();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean switchLayerOrder(MapLayer a, MapLayer b) {
        boolean pair = (a == MapLayer.MAP_LAYER_LOCATION && b == MapLayer.MAP_LAYER_OVERLAY)
                || (b == MapLayer.MAP_LAYER_LOCATION && a == MapLayer.MAP_LAYER_OVERLAY);
        if (pair) view.locationOnTop = !view.locationOnTop;
        invalidate();
        return pair;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        if (l != null && !markerClickListeners.contains(l)) markerClickListeners.add(l);
    }

    public void removeMarkerClickListener(OnMarkerClickListener l) {
        markerClickListeners.remove(l);
    }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) { statusChangeListener = l; }
    public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }
    public void setOnMyLocationClickListener(OnMyLocationClickListener l) { myLocationClickListener = l; }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) fireLoaded();
    }

    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        fireLoaded();
    }

    private void fireLoaded() {
        final OnMapLoadedCallback cb = loadedCallback;
        if (cb != null) handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onMapLoaded();
            }
        });
    }

    boolean clickMarker(Marker m) {
        for (OnMarkerClickListener l : new ArrayList<>(markerClickListeners)) if (l.onMarkerClick(m)) return true;
        return !markerClickListeners.isEmpty();
    }

    List<Overlay> sortedOverlays() {
        List<Overlay> list = new ArrayList<>(overlays);
        Collections.sort(list, (a, b) -> Integer.compare(a.zIndex, b.zIndex));
        return list;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        snapshotScope(null, callback);
    }

    public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
        Bitmap full = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(full));
        Rect r = rect == null ? new Rect(0, 0, full.getWidth(), full.getHeight()) : rect;
        r.intersect(0, 0, full.getWidth(), full.getHeight());
        final Bitmap out = r.isEmpty() ? full : Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(out);
            }
        });
    }

    void invalidate() {
        view.invalidate();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        default void onMapStatusChangeStart(MapStatus status, int reason) {
        }

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }
}
