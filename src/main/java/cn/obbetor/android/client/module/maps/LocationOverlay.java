/*
 * Supplies two Baidu map markers with fixed up and down sign icons at the start and end positions.
 * setPoints stores both positions and createOverlays builds from them. These markers use zIndex 0,
 * one below the markers built by AddressOverlay.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置覆盖物
 */
public class LocationOverlay extends BaseOverlay {

    private LatLng start;
    private LatLng end;

    public LocationOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setPoints(LatLng start, LatLng end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        // Both points are required. If either is missing, null is returned rather than an empty
        // list.
        if (start != null && end != null) {
            List<OverlayOptions> list = new ArrayList<>();
            list.add(new MarkerOptions().position(start)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_sign_up))
                    .zIndex(0));
            list.add(new MarkerOptions().position(end)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_sign_down))
                    .zIndex(0));
            return list;
        } else {
            return null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
