/*
 * Keeps a single marker on the map at a chosen location. The marker bitmap is rendered once from
 * the overlay_selected_location layout at construction, and each setData call clears the old
 * marker, adds one at the new point and refreshes the map.
 */
package cn.obbetor.android.client.maps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.util.AppUtil;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class SelectedLocationOverlay extends EDJOverlayManager {

	private BitmapDrawable marker;

	public SelectedLocationOverlay(MapView mapView) {
		super(mapView);
		init();
	}

	public void setData(LatLng point) {
		// Clearing first keeps at most one selected-location marker on the map.
		this.clear();
		GeoPoint geoPoint = point.toGeoPoint();
		OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
		overlayItem.setMarker(marker);
		addItem(overlayItem);
		// Asks the map to redraw so the moved marker appears.
		mapView.refresh();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.overlay_selected_location, null);
		Bitmap bmp = AppUtil.convertViewToBitmap(view);
		marker = new BitmapDrawable(context.getResources(), bmp);
	}
}
