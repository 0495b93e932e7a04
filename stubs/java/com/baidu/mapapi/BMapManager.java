// Stand-in for Baidu Map SDK (v1): the map engine handle; keeps whether it is started.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final Context context;
    private boolean started;

    public BMapManager(Context context) {
        this.context = context;
        SDKInitializer.initialize(context);
    }

    public boolean init(String key, Object listener) {
        return true;
    }

    public boolean start() {
        started = true;
        return true;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    public void destroy() {
        started = false;
    }

    public Context getContext() {
        return context;
    }
}
