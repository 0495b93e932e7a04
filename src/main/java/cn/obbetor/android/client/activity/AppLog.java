package cn.obbetor.android.client.activity;

import android.app.Activity;

import com.baidu.mapapi.MKOfflineMapListener;

import cn.obbetor.android.client.common.log.Logger;

/** The older screens' log: plain messages, and the offline map packages' state while a map screen imports them. */
public class AppLog implements MKOfflineMapListener {
    private static final String TAG = "AppLog";
    private final String screen;

    public AppLog(Activity activity) {
        screen = activity.getClass().getSimpleName();
    }

    public static void e(String msg) {
        Logger.e(TAG, msg);
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        Logger.d(TAG, screen + " offline map: type " + type + ", state " + state);
    }
}
