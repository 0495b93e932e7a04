/*
 * Builds Baidu map overlay options for a trip's pick-up and drop-off points: setPoints and
 * setTexts store the data, and createOverlays turns it into an icon marker and an optional bold
 * label per point. A point is drawn only if it is set, and its label only if the point is set and
 * the text is non-empty, so the list holds zero to four options. Marker and polyline clicks are
 * not consumed.
 */
package cn.obbetor.android.client.module.shouqi.ui.history;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.maps.BaseOverlay;
import cn.obbetor.android.client.util.DensityUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TripRouteOverlay extends BaseOverlay {

    private Context  context;
    private LatLng   startPoint;
    private LatLng   endPoint;
    private String   startText;
    private String   endText;

    public TripRouteOverlay(BaiduMap baiduMap, Context context) {
        super(baiduMap);
        this.context = context;
    }

    /**
     * Returns this so calls can be chained; either text may be null or empty, which only
     * suppresses that label.
     */
    public TripRouteOverlay setTexts(String startText, String endText) {
        this.startText = startText;
        this.endText = endText;

        return this;
    }

    public void setPoints(LatLng startPoint, LatLng endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * List order is start icon, start text, end icon, end text, with absent items skipped; e.g.
     * only startPoint and endText set yields just the start marker, because the end label also
     * needs endPoint.
     */
    @Override
    public List<OverlayOptions> createOverlays() {
        List<OverlayOptions> optionsList = new ArrayList<>();

        // 上车点图标
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_sign_up);
        if (startPoint != null) {
            MarkerOptions markerOptions = new MarkerOptions().icon(bitmapDescriptor).position(startPoint);
            optionsList.add(markerOptions);
        }

        // 上车点文字
        if (!TextUtils.isEmpty(startText) && startPoint != null) {
            // Font size is converted from 12 dp to pixels for the current screen density.
            TextOptions textOptions = new TextOptions().text(startText).typeface(Typeface.DEFAULT_BOLD)
                    .fontSize(DensityUtil.dp2px(context, 12.0F)).fontColor(context.getResources().getColor(R.color.color_19191A))
                    .position(startPoint);
            optionsList.add(textOptions);
        }

        // 下车点图标
        BitmapDescriptor bitmapDescriptor1 = BitmapDescriptorFactory.fromResource(R.drawable.map_sign_down);
        if (endPoint != null) {
            MarkerOptions markerOptions1 = new MarkerOptions().icon(bitmapDescriptor1).position(endPoint);
            optionsList.add(markerOptions1);
        }

        // 下车点文字
        if (!TextUtils.isEmpty(endText) && endPoint != null) {
            TextOptions textOptions1 = new TextOptions().text(endText).typeface(Typeface.DEFAULT_BOLD)
                    .fontColor(context.getResources().getColor(R.color.color_19191A)).fontSize(DensityUtil.dp2px(context, 12.0F))
                    .position(endPoint);
            optionsList.add(textOptions1);
        }

        return optionsList;
    }

    /**
     * Returning false leaves marker clicks unhandled by this overlay.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
