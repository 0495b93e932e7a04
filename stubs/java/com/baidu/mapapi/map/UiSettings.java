// Stand-in for Baidu Map SDK: which gestures the map accepts; MapView reads the scroll setting.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean scroll = true, zoom = true, rotate = true, overlooking = true, compass;

    public void setScrollGesturesEnabled(boolean b) { scroll = b; }
    public void setZoomGesturesEnabled(boolean b) { zoom = b; }
    public void setRotateGesturesEnabled(boolean b) { rotate = b; }
    public void setOverlookingGesturesEnabled(boolean b) { overlooking = b; }
    public boolean isScrollGesturesEnabled() { return scroll; }
}
