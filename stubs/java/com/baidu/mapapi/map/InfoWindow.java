// Stand-in for Baidu Map SDK: a view shown above a map point; MapView lays it out at that point.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    View view;
    LatLng position;
    int yOffset;
    BitmapDescriptor bitmapDescriptor;
    OnInfoWindowClickListener listener;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bd;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    public View getView() { return view; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
