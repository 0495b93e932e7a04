/*
 * Keeps a single dot on the map at the user's location. The dot bitmap comes from the status-point
 * layout with the pin hidden and the point image set to overlay_location_driving, the same image
 * OrderDetailOverlay uses for its user dot. Each setData call clears the previous dot, adds one at
 * the new point and refreshes the map.
 */
package cn.obbetor.android.client.maps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.util.AppUtil;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class UserLocationOverlay extends EDJOverlayManager {
    private BitmapDrawable marker;

    public UserLocationOverlay(MapView mapView) {
        super(mapView);
        init();
    }

    public void setData(LatLng point) {
        // Clearing first means repeated calls move the dot instead of stacking copies.
        this.clear();
        GeoPoint geoPoint = point.toGeoPoint();
        OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
        overlayItem.setMarker(marker);
        addItem(overlayItem);
        // Asks the map to redraw so the new position appears.
        mapView.refresh();
    }

    private void init() {
        View layoutOverlay = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);
        ImageView ivPin = (ImageView) layoutOverlay.findViewById(R.id.iv_pin);
        ImageView ivPoint = (ImageView) layoutOverlay.findViewById(R.id.iv_point);
        // Hides the pin and shows the dot image, so the shared layout renders as a plain position
        // dot.
        ivPin.setVisibility(View.GONE);
        ivPoint.setVisibility(View.VISIBLE);
        ivPoint.setImageResource(R.drawable.overlay_location_driving);
        Bitmap bmp = AppUtil.convertViewToBitmap(layoutOverlay);
        marker = new BitmapDrawable(context.getResources(), bmp);

    }
}
