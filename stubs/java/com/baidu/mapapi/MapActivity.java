// Stand-in for Baidu Map SDK (v1): the base activity of a map screen.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    private BMapManager manager;

    public boolean initMapActivity(BMapManager manager) {
        this.manager = manager;
        if (manager != null) manager.start();
        return manager != null;
    }

    protected abstract boolean isRouteDisplayed();
}
