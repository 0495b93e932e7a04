/*
 * Event carrying one Integer payload, handed straight to the BaseEvent constructor.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.DriverInfo;

/** The nearby drivers on the home map; a tap on one is passed to the listener. */
public class DriverListOverlay extends BaseOverlay {

    /**
     * Bundle key under which each marker stores its position in drivers, so onMarkerClick can map
     * a tap back to a driver.
     */
    private static final String KEY_INDEX = "driver_index";

    private final Context context;
    /**
     * Indices stored in the markers refer to positions in this list.
     */
    private final List<DriverInfo> drivers = new ArrayList<DriverInfo>();
    private DriverSelectListener listener;

    public DriverListOverlay(Context context, BaiduMap map) {
        super(map, DRIVER_OVERLAY_TAG);
        this.context = context;
    }

    public void setListener(DriverSelectListener listener) {
        this.listener = listener;
    }

    /** Shows these drivers instead of the former ones. */
    public void setDrivers(List<DriverInfo> list) {
        // Clearing first means a null list leaves no drivers at all. The caller's elements are
        // copied in, so later changes to the caller's list do not shift marker indices.
        drivers.clear();
        if (list != null) {
            drivers.addAll(list);
        }
        refreshOverlays();
    }

    public void clear() {
        drivers.clear();
        clearOverlays();
    }

    /**
     * Builds new options from drivers on every call, so an empty list yields no markers.
     */
    @Override
    public List<OverlayOptions> createOverlays() {
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        for (int i = 0; i < drivers.size(); i++) {
            DriverInfo driver = drivers.get(i);
            Bundle extra = new Bundle();
            // Index i is what onMarkerClick reads back, for example 2 for the third driver. Anchor
            // 0.5, 0.5 centres the icon on the driver's point.
            extra.putInt(KEY_INDEX, i);
            list.add(new MarkerOptions()
                    .position(new LatLng(driver.getLatitude(), driver.getLongtitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_driver_coming))
                    .anchor(0.5f, 0.5f)
                    .extraInfo(extra));
        }
        return list;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle extra = marker.getExtraInfo();
        // Markers without the index key, or taps when no listener is set, return false, so the tap
        // is not reported as consumed.
        if (extra == null || !extra.containsKey(KEY_INDEX) || listener == null) {
            return false;
        }
        int index = extra.getInt(KEY_INDEX);
        // Guards against an index outside the current list, for example index 4 when only three
        // drivers remain.
        if (index >= 0 && index < drivers.size()) {
            listener.onDriverSelected(drivers.get(index));
            return true;
        }
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
