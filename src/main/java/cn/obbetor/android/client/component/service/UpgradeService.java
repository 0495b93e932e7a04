package cn.obbetor.android.client.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obbetor.android.client.config2.UpgradeManager;

/** Runs the upgrade steps (download, install, clear cache) that UpgradeManager sends to it. */
public class UpgradeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            UpgradeManager.getInstance(this).handleIntent(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
