/*
 * Shows parking points as markers and tracks one selected point. createOverlays draws a
 * name-labelled marker for points flagged isClicked and a plain parking icon otherwise, tagging
 * each with a Bundle holding the point's id and name. The constructor registers this overlay as
 * the map's marker-click listener. When clickable, onMarkerClick relabels the tapped marker,
 * notifies PointSelectListener of a new selection, and resets the previous marker to the plain
 * icon. selectPoint lets callers preselect a point by id, matched against the markers held in
 * overlays.
 */
package cn.obbetor.android.client.park.overlay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.maps.BaseOverlay;
import cn.obbetor.android.client.module.park.data.response.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 停车点覆盖物
 */
public class ParkPointOverlay extends BaseOverlay {
    private List<Point> points;
    private BitmapDescriptor parkingIcon;
    private Marker selectedMarker;
    /**
     * Maps point id to its labelled bitmap and is rebuilt on each createOverlays; onMarkerClick
     * only checks whether an id is present.
     */
    private HashMap<Integer, BitmapDescriptor> iconCache;
    private Context context;
    /**
     * Called without a null check once clicks are enabled, so it has to be set before
     * setClickable(true).
     */
    public PointSelectListener listener;
    private boolean clickable;
    /**
     * Recomputed on every click that already has a selectedMarker.
     */
    private int selectedId;
    /**
     * Set by selectPoint and cleared after a new selection by tap; while set, its id takes
     * precedence over selectedMarker's bundle id.
     */
    private Point selectedPoint;

    public ParkPointOverlay(Context context, BaiduMap baiduMap) {
        super(baiduMap);
        parkingIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_parking);
        iconCache = new HashMap<>();

        this.context = context;
        // Routes all marker taps on this map to onMarkerClick.
        baiduMap.setOnMarkerClickListener(this);
    }

    public void setListener(PointSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        // Cleared so that ids from a previous points list do not linger in the cache.
        iconCache.clear();
        List<OverlayOptions> list = new ArrayList<>();
        if(points == null || points.size() == 0) {
            return list;
        }
        for (Point p : points) {
            Bundle bundle = new Bundle();
            // The "id" and "name" keys are read back in onMarkerClick and selectPoint.
            bundle.putInt("id", p.id);

            // 生成带停车场名称的图标
            View view = LayoutInflater.from(context).inflate(R.layout.view_point_overlay, null);
            ((TextView) view.findViewById(R.id.tv_point_name)).setText(p.name);
            bundle.putString("name", p.name);
            // Every point gets a labelled bitmap cached, even when it is drawn with the plain
            // icon.
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
            iconCache.put(p.id, bitmap);

            if(p.isClicked) {
                // 显示停车场名称、图标
                list.add(new MarkerOptions().position(p.getLatLng())
                        .icon(bitmap)
                        .extraInfo(bundle)
                        .zIndex(0));
            } else {
                // 显示图标
                list.add(new MarkerOptions().position(p.getLatLng())
                        .icon(parkingIcon)
                        .extraInfo(bundle)
                        .zIndex(0));
            }

        }
        return list;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // While not clickable, taps are ignored entirely and no icons change.
        if(!clickable) {
            return false;
        }
        final Bundle extra = marker.getExtraInfo();
        if (extra != null) {
            int id = extra.getInt("id");
            String name = extra.getString("name");
            // 显示选中的点的名称
            View view = LayoutInflater.from(context).inflate(R.layout.view_point_overlay, null);
            ((TextView) view.findViewById(R.id.tv_point_name)).setText(name);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

            // Compares the tap with the current selection. Example: after selectPoint on id 7,
            // tapping the marker with id 7 only refreshes its icon and does not notify the
            // listener.
            if(selectedMarker != null) {

                if(selectedPoint != null) {
                    selectedId = selectedPoint.id;
                } else {
                    selectedId = selectedMarker.getExtraInfo().getInt("id");
                }

                if(marker.equals(selectedMarker) || id == selectedId) {
                    // 已选中的点只刷新图标，不再通知选择
                    marker.setIcon(bitmap);
                    return false;
                }
            }

            // Reached only for a newly selected point, so the listener receives each distinct
            // selection once per change.
            listener.onPointSelected(id);

            BitmapDescriptor cacheIcon = iconCache.get(id);
            // The labelled icon is applied only if the id was in points at the last
            // createOverlays.
            if(cacheIcon != null){
                marker.setIcon(bitmap);
            }
            if (selectedMarker != null) {
                // The previously selected marker reverts to the plain parking icon.
                selectedMarker.setIcon(parkingIcon);
            }
            selectedMarker = marker;
            selectedPoint = null;
        }
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        // Only selectedMarker is cleared; selectedPoint is left unchanged.
        if(!clickable) {
            // 不可点击时清除选中
            selectedMarker = null;
        }
    }

    public static interface PointSelectListener {
        public void onPointSelected(int id);
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    /**
     * points must be non-null. The point is matched by id, then the marker whose bundle id matches
     * becomes selectedMarker, ready for onMarkerClick's comparison.
     */
    public void selectPoint(Point point) {
        for (Point p : points) {
            if(p.id == point.id) {
                selectedPoint = p;
                break;
            }
        }

        if(selectedPoint == null) {
            return;
        }
        int id = selectedPoint.id;
        for (Overlay o : overlays) {
            // createOverlays here produces only markers, each with an id bundle, which this cast
            // and getExtraInfo rely on.
            Marker marker = ((Marker) o);
            if (id == marker.getExtraInfo().getInt("id")) {
                selectedMarker = marker;
            }
        }
    }
}
