/*
 * Second stage of the delayed padding: logs the stored pair, then passes first and second to
 * setMapPadding on the view held by DelayedMapPadding.
 */
package cn.obbetor.android.client.module.shouqi.ui.history;

import cn.obbetor.android.client.common.log.Logger;

// 记录日志并设置地图padding
class MapPaddingCallback implements Runnable {
    final DelayedMapPadding delayed;

    MapPaddingCallback(DelayedMapPadding delayed) {
        this.delayed = delayed;
    }

    @Override
    public void run() {
        Logger.create("Detail setMapPadding").debug( delayed.first + "--"+delayed.second);
        delayed.view.setMapPadding(delayed.first, delayed.second);
    }
}
