/*
 * Draws up to two filled polygons on the map, a boundary area and a fence, using identical stroke
 * and fill. setBoundary and setFence fill their outline lists through MapViewUtils.parseHotArea,
 * or clear them on null. createOverlays then emits a polygon for each outline with more than two
 * points. getBoundaryOutline exposes the live boundary list.
 */
package cn.obbetor.android.client.park.overlay;

import cn.obbetor.android.client.module.maps.BaseOverlay;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.util.MapViewUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域围栏覆盖物
 *
 */
public class FenceOverlay extends BaseOverlay {
    private List<LatLng> fenceOutline;
    private List<LatLng> boundaryOutline;

    public FenceOverlay(BaiduMap baiduMap) {
        super(baiduMap);
        fenceOutline = new ArrayList<>();
        boundaryOutline = new ArrayList<>();
    }

    /**
     * Null empties the outline so no boundary polygon is drawn; otherwise parseHotArea writes into
     * the existing list instance.
     */
    public void setBoundary(Point point) {
        if (point == null) {
            boundaryOutline.clear();
        } else {
            MapViewUtils.parseHotArea(point, boundaryOutline);
        }
    }

    /**
     * Same contract as setBoundary, applied to the fence outline.
     */
    public void setFence(Point point) {
        if (point == null) {
            fenceOutline.clear();
        } else {
            MapViewUtils.parseHotArea(point, fenceOutline);
        }
    }

    @Override
    public List<OverlayOptions> createOverlays() {

        List<OverlayOptions> list = new ArrayList<>();

        // 边界区域
        if (boundaryOutline.size() > 2) {
            // Only reached with three or more points, the minimum for a polygon. The stroke is 2
            // px and opaque, and the fill has alpha 0x7F, about half transparent.
            OverlayOptions ooPolygon = new PolygonOptions().points(boundaryOutline)
                    .stroke(new Stroke(2, 0xFFA6BDD1))
                    .fillColor(0x7FECEFF0);
            list.add(ooPolygon);
        }

        // 围栏
        if (fenceOutline.size() > 2) {
            // Uses the same style as the boundary and is added after it in the list.
            OverlayOptions ooPolygon = new PolygonOptions().points(fenceOutline)
                    .stroke(new Stroke(2, 0xFFA6BDD1))
                    .fillColor(0x7FECEFF0);
            list.add(ooPolygon);
        }


        return list;
    }

    /**
     * Returns the list the overlay itself draws from, not a copy, so caller edits show up in the
     * next createOverlays.
     */
    public List<LatLng> getBoundaryOutline() {
        return boundaryOutline;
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
