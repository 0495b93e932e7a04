/*
 * Extends the Getui push service so that, on devices where the HeyTap push SDK reports support, it
 * waits for that SDK's register ID and only then requests notification permission. Polling starts
 * from onStartCommand and runs on the shared static handler, whose pending callbacks onDestroy
 * removes.
 */
package cn.obbetor.android.client.component.service;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.igexin.sdk.PushService;

public class GetuiService extends PushService {

    private static Handler handler = new Handler();

    private Runnable registerIdCheck = new RegisterIdChecker();

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        if (PushManager.isSupportPush(this)) {
            // The first check runs 1500 ms after start; each later start posts the same checker
            // again.
            handler.postDelayed(registerIdCheck, 1500);
        }

        return super.onStartCommand(paramIntent, paramInt1, paramInt2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 等待注册 ID 可用后再请求通知权限
     */
    protected static class RegisterIdChecker implements Runnable {

        @Override
        public void run() {
            final String registerID = PushManager.getInstance().getRegisterID();
            if (TextUtils.isEmpty(registerID)) {
                // Re-posts itself every 2000 ms while the register ID is null or empty, and stops
                // after one permission request.
                handler.postDelayed(this, 2000);
            } else {
                PushManager.getInstance().requestNotificationPermission();
            }
        }
    }
}
