/*
 * Base for map layers that turn data into Baidu map overlays and keep the handles needed to remove
 * them. A subclass implements createOverlays. refreshOverlays first calls clearOverlays, which
 * removes every previously added overlay and empties both lists, then adds each returned option to
 * the map. It stores the resulting Overlay handles in the same order, so overlays.get(0) was built
 * from the first option. The fit methods read Marker positions from those handles to move the
 * camera, and the public operations return early when no map was given.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.base.log.L;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：地图上的路面和标界点
 * */
public abstract class BaseOverlay implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    public static final String DRIVER_OVERLAY_TAG = "driver_overlay";

    public BaiduMap map = null;
    /**
     * Options from the last createOverlays call; refilled on each refresh and emptied together
     * with the overlays.
     */
    public List<OverlayOptions> overlayOptions = null;
    /**
     * Handles returned by map.addOverlay, kept so the drawn overlays can be removed later.
     */
    public List<Overlay> overlays = null;

    String tag = "";


    public BaseOverlay(BaiduMap map) {
        this.map = map;
        // The field initializers set both lists to null before this body runs, so both are always
        // created here and are not null afterwards.
        if (overlayOptions == null) {
            overlayOptions = new ArrayList<OverlayOptions>();
        }
        if (overlays == null) {
            overlays = new ArrayList<Overlay>();
        }
    }

    public BaseOverlay(BaiduMap map, String tag) {
        this(map);
        this.tag = tag;
    }

    public final void refreshOverlays() {
        if (map == null) {
            return;
        }

        L.i("overlay %s", "---- add 1)" + overlayOptions.size());
        clearOverlays();
        List<OverlayOptions> list = createOverlays();
        // A null result means nothing to draw; the old overlays are already gone at this point.
        if (list == null) {
            return;
        }

        overlayOptions.addAll(list);
        L.i("overlay %s", "---- add 2)" + list.size() + " , "
                + overlayOptions.size());
        for (OverlayOptions option : overlayOptions) {
            Overlay overlay = map.addOverlay(option);
            overlays.add(overlay);
            L.i("overlay %s", "---- add 3)" + overlay);
        }
    }


    /**
     * @return 获取第一张界面点
     */
    protected Marker getFirstMarker() {
        Marker overlay = null;
        if (overlays != null && overlays.size() > 0) {
            // The cast assumes the first overlay was built from a MarkerOptions, as in subclasses
            // that add a single marker; a polyline in first place would throw ClassCastException.
            overlay = (Marker) overlays.get(0);
        }
        return overlay;
    }


    public final void clearOverlays() {
        L.i("overlay %s", "---- remove " + overlays.size() + " , "
                + overlayOptions.size());
        if (map == null) {
            return;
        }

        // Each stored handle removes its own overlay from the map; null handles are skipped.
        for (Overlay overlay : overlays) {
            if (overlay != null) {
                overlay.remove();
                L.i("overlay %s", "---- remove " + overlay);
            }
        }
        // Both lists are emptied so the next refresh starts from nothing.
        overlayOptions.clear();
        overlays.clear();
    }

    /**
     * 根据Marker标注的点设置缩放级别
     */
    public void fitMarkers() {
        if (map == null) {
            return;
        }

        if (overlays.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Only Marker overlays count toward the bounds; polylines are ignored.
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker)
                    builder.include(((Marker) overlay).getPosition());
            }

            MapStatus ms = map.getMapStatus();
            if (ms != null) {
                // The fitted area is the visible window minus 400 pixels in each direction. For
                // example, a 1080 by 1920 window gives a 680 by 1520 area, which leaves room
                // around the markers.
                int width = ms.winRound.right
                        - map.getMapStatus().winRound.left - 400;
                int height = ms.winRound.bottom
                        - map.getMapStatus().winRound.top - 400;
                map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                        builder.build(), width, height));
            }
        }
    }

    /**
     * 根据所有标注的点设置缩放级别
     */
    public void fitAllMarkers() {
        if (map == null) {
            return;
        }

        if (overlays.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker)
                    builder.include(((Marker) overlay).getPosition());
            }

            // First fits the map to the marker bounds, then animates one zoom level out so markers
            // at the edge stay visible.
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

            // 设置地图大小，显示所有路线
            map.animateMapStatus(MapStatusUpdateFactory.zoomOut());
        }
    }

    /**
     * 根据Marker标注的点设置缩放级别, 显示在指定矩形中
     */
    public void fitMarkersWithPadding(int left, int top, int right, int bottom) {
        if (map == null) {
            return;
        }

        if (overlays.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker)
                    builder.include(((Marker) overlay).getPosition());
            }

            // The four values are passed as the padding of the visible rectangle in the bounds
            // update.
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), left, top, right, bottom));
        }
    }

    /**
     * 两点相同时返回true；只有一个点为null时也返回true，两个都为null时返回false
     */
    protected boolean isSamePosition(LatLng newLatLng,
                                        LatLng oldLatLng) {
        if (newLatLng == null && oldLatLng == null) {
            return false;
        } else if (newLatLng == null || oldLatLng == null) {
            return true;
        } else {
            // Coordinates are compared with exact double equality, so any difference, however
            // small, counts as a move.
            return newLatLng.longitude == oldLatLng.longitude && newLatLng.latitude == oldLatLng.latitude;
        }
    }

    /**
     * 用于数据更新后创建界面结构
     *
     * @return OverlayOptions列表
     */
    public abstract List<OverlayOptions> createOverlays();


}
