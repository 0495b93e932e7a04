package cn.obbetor.android.client.module.maps;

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

/** The one marker of the order's driver on the order map. */
public class DriverMarkerOverlay extends BaseOverlay {

    private LatLng position;

    public DriverMarkerOverlay(BaiduMap map) {
        super(map, DRIVER_OVERLAY_TAG);
    }

    /** Moves the driver to this place and redraws the marker. */
    public void setPosition(LatLng position) {
        this.position = position;
        refreshOverlays();
    }

    /** The driver's last drawn place, or null. */
    public LatLng getPosition2() {
        return position;
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        if (position != null) {
            list.add(new MarkerOptions().position(position).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_driver_coming)));
        }
        return list;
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
