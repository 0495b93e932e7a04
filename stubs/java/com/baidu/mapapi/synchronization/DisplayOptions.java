// Stand-in for Baidu Map synchronization SDK: what the order display shows (icons, info windows, z-order, padding).
package com.baidu.mapapi.synchronization;

import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;

import java.util.List;

/**
 * Collects display settings through setters that return this; SynchronizationDisplayManager reads
 * the fields directly when it renders. Show flags start true, the 3D car off, z-indexes at 0 and
 * the route width at 10.
 */
public class DisplayOptions {
    boolean carInfoWindow = true, carIcon = true, carIconInSpan = true, car3D, routePlan = true,
            startIcon = true, endIcon = true, passengerIcon = true;
    BitmapDescriptor startPositionIcon, endPositionIcon, carIconBitmap;
    List<BitmapDescriptor> car3DIcons;
    int startMarkerZ, startInfoZ, endMarkerZ, endInfoZ, carMarkerZ, carInfoZ, routeLineWidth = 10;
    View startInfoView, endInfoView, carInfoView;
    int padLeft, padTop, padRight, padBottom;

    public DisplayOptions showCarInfoWindow(boolean b) { carInfoWindow = b; return this; }
    public DisplayOptions showCarIcon(boolean b) { carIcon = b; return this; }
    public DisplayOptions showCarIconInSpan(boolean b) { carIconInSpan = b; return this; }
    public DisplayOptions set3DCarMarkerEnable(boolean b) { car3D = b; return this; }
    public DisplayOptions showRoutePlan(boolean b) { routePlan = b; return this; }
    public DisplayOptions showStartPositionIcon(boolean b) { startIcon = b; return this; }
    public DisplayOptions showEndPositionIcon(boolean b) { endIcon = b; return this; }
    public DisplayOptions showPassengereIcon(boolean b) { passengerIcon = b; return this; }
    public DisplayOptions setStartPositionIcon(BitmapDescriptor d) { startPositionIcon = d; return this; }
    public DisplayOptions setEndPositionIcon(BitmapDescriptor d) { endPositionIcon = d; return this; }
    public DisplayOptions setCarIcon(BitmapDescriptor d) { carIconBitmap = d; return this; }
    public DisplayOptions set3DCarMarkerIconList(List<BitmapDescriptor> l) { car3DIcons = l; return this; }
    public List<BitmapDescriptor> get3DCarMarkerIconList() { return car3DIcons; }
    public DisplayOptions setStartPositionMarkerZIndex(int z) { startMarkerZ = z; return this; }
    public DisplayOptions setStartPositionInfoWindowZIndex(int z) { startInfoZ = z; return this; }
    public DisplayOptions setEndPositionMarkerZIndex(int z) { endMarkerZ = z; return this; }
    public DisplayOptions setEndPositionInfoWindowZIndex(int z) { endInfoZ = z; return this; }
    public DisplayOptions setCarPositionMarkerZIndex(int z) { carMarkerZ = z; return this; }
    public DisplayOptions setCarPositionInfoWindowZIndex(int z) { carInfoZ = z; return this; }
    public DisplayOptions setStartPositionInfoWindowView(View v) { startInfoView = v; return this; }
    public DisplayOptions setEndPositionInfoWindowView(View v) { endInfoView = v; return this; }
    public DisplayOptions setCarInfoWindowView(View v) { carInfoView = v; return this; }
    public DisplayOptions setRouteLineWidth(int w) { routeLineWidth = w; return this; }

    /**
     * Only adjustVisibleSpanByUser reads this padding, when fitting the markers into view.
     */
    public DisplayOptions setMapViewPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        return this;
    }
}
