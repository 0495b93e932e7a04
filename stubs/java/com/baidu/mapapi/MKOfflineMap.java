// Stand-in for Baidu Map SDK (v1): offline map packages; none are installed, so scan finds none.
package com.baidu.mapapi;

public class MKOfflineMap {
    private MKOfflineMapListener listener;

    public boolean init(BMapManager manager, MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public int scan() {
        return 0;
    }

    public void destroy() {
        listener = null;
    }
}
