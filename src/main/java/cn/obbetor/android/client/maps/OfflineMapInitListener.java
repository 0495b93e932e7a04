package cn.obbetor.android.client.maps;

import com.baidu.mapapi.MKOfflineMapListener;

import cn.obbetor.android.client.common.log.Logger;

/** Logs the offline map packages' state while the map screen imports them. */
class OfflineMapInitListener implements MKOfflineMapListener {
    private static final Logger LOG = Logger.create("EDJMapActivity");

    OfflineMapInitListener(EDJMapActivity activity) {
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        LOG.debug("offline map: type " + type + ", state " + state);
    }
}
