// Stand-in for Baidu Map SDK (v1): the old map view, the same view as the newer MapView with a v1 controller.
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends com.baidu.mapapi.map.MapView {
    private MapController controller;
    private boolean drawOverlayWhenZooming;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public MapController getController() {
        if (controller == null) controller = new MapController(this);
        return controller;
    }

    public void setDrawOverlayWhenZooming(boolean b) {
        drawOverlayWhenZooming = b;
    }
}
