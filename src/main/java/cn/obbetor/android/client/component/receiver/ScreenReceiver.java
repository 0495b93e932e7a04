package cn.obbetor.android.client.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.config2.AppState;

/** Notes whether the screen was last turned off, so the home map does not relocate on wake-up. */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppState.isLastScreenOff = true;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            AppState.isLastScreenOff = false;
        }
    }
}
