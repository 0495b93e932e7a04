// Stand-in for Baidu Map SDK (v2): a popup view above a point, shown as the map's InfoWindow.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
    private final MapView mapView;
    private final PopupClickListener listener;
    private InfoWindow window;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    public void showPopup(View view, GeoPoint point, int yOffset) {
        hidePop();
        if (listener != null) view.setOnClickListener(v -> listener.onClickedPopup(0));
        window = new InfoWindow(view, new LatLng(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6), yOffset);
        mapView.getMap().showInfoWindow(window);
    }

    public void hidePop() {
        if (window != null) mapView.getMap().hideInfoWindow(window);
        window = null;
    }

    public interface PopupClickListener {
        void onClickedPopup(int index);
    }
}
