/*
 * Keeps one labelled marker on the map for a position and a title. updatePosition chooses between
 * three paths: removing the marker, rebuilding it through refreshOverlays and createOverlays, or
 * moving the existing marker in place. A title change clears the position so that the rebuild path
 * runs with the new text.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;

import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.maps.syncmap.PointMarkView;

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
 * Shows a single marker whose title and icon (the drawable that callers pass to setNumber) are drawn
 * into its marker bitmap, so changing either needs a rebuild rather than a move.
 */
public class PointMarkOverlay extends BaseOverlay {

    private String title;

    private LatLng position;
    private int number;
    private Context context;

    public PointMarkOverlay(BaiduMap map, Context context) {
        super(map);
        this.context = context;
    }

    /**
     * The value is passed to PointMarkView.setIconRes when the marker is next built; setting it
     * alone does not redraw.
     */
    public PointMarkOverlay setNumber(int number) {
        this.number = number;
        return this;
    }

    @Override
    public List<OverlayOptions> createOverlays() {

        // Without a position nothing is drawn, and the null return makes refreshOverlays stop
        // after clearing.
        if (position == null) {

            Logger.d("订单流", "经纬度为空", new Object[0]);
            return null;
        }

        if (title == null) {
            title = "";
        }

        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        PointMarkView view = new PointMarkView(this.context);
        view.setPointName(title).setIconRes(number).refresh();//显示图标
        MarkerOptions markerOptions = new MarkerOptions();
        // The view is filled and refreshed before BitmapDescriptorFactory.fromView renders it into
        // the marker image. zIndex 11 places it above the search marker (5) and the car markers
        // (0).
        markerOptions.position(position)
                .icon(BitmapDescriptorFactory.fromView(view)).zIndex(11);

        list.add(markerOptions);

        return list;
    }

    public LatLng getPosition2() {
        return position;
    }

    /**
     * 设置经纬度等信息
     * 
     * @return 是否有更新
     */
    public boolean updatePosition(final LatLng latLng, String title) {
        boolean update = false;
        if (title != null) {
            // A different non-null title removes the marker and clears the position, so the branch
            // below rebuilds it with the new title. A null title never forces a rebuild, and
            // createOverlays turns it into an empty label.
            if(!title.equals(this.title))
            {
                this.position = null;
                clearOverlays();
                update = true;
            }
        }
        this.title = title;
        if (latLng == null) {
            clearOverlays();
            this.position = null;
            update = true;
        } else if (position == null) {
            this.position = latLng;
            refreshOverlays();
            update = true;
        } else if (!isSamePosition(latLng, position)) {
            // 位置变化时直接移动已有的Marker
            Marker marker = getFirstMarker();
            // If no marker was drawn, the stored position is kept, yet the method still returns
            // true. Example: with the same title, new coordinates and a marker present, the marker
            // moves and the method returns true; the same title and coordinates return false.
            if (marker != null) {
                this.position = latLng;
                marker.setPosition(latLng);
            }
            update = true;
        }

        return update;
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
