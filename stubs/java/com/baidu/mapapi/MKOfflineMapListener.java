// Stand-in for Baidu Map SDK (v1): offline map events.
package com.baidu.mapapi;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
