// Stand-in for Baidu Map SDK: a change of the map camera, computed against the current status and view size.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    MapStatus status;
    LatLng target;
    float zoom = -1, zoomBy;
    LatLngBounds bounds;
    int width, height, padLeft, padTop, padRight, padBottom;

    MapStatus apply(MapStatus cur, int viewW, int viewH) {
        MapStatus.Builder b = new MapStatus.Builder(cur);
        if (status != null) return status.over(cur);
        if (target != null) b.target(target);
        if (zoom >= 0) b.zoom(zoom);
        if (zoomBy != 0) b.zoom(cur.zoom + zoomBy);
        if (bounds != null) {
            int w = width > 0 ? width : viewW - padLeft - padRight;
            int h = height > 0 ? height : viewH - padTop - padBottom;
            b.target(bounds.getCenter()).zoom(Projection.zoomToFit(bounds, Math.max(w, 1), Math.max(h, 1)));
        }
        return b.build();
    }
}
