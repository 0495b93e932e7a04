/*
 * Registers the device push token with the server through a "c.push.register" POST and reports
 * success to one optional listener. Anonymous upload and user binding send the same request,
 * differing only in whether the login token is included, and their success callbacks fire only
 * when the response code is 0. Unbinding is reported as successful through EDJApp.handler after
 * 100 ms. Failed requests produce no callback.
 */
package cn.obbetor.android.client.module.push;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action1;

import java.util.Hashtable;

import org.json.JSONObject;

public class PushTokenBinder {

    private Logger logger = Logger.create(PushTokenBinder.class.getSimpleName());
    private PushTokenBinderListener listener;

    /**
     * Each callback is called only after the matching operation succeeds.
     */
    interface PushTokenBinderListener {
        public void onTokenBinderUploadTokenSuccess();

        public void onTokenBinderBindTokenSuccess();

        public void onTokenBinderUnbindSuccess();
    }

    public PushTokenBinderListener getListener() {
        return listener;
    }

    public void setListener(PushTokenBinderListener listener) {
        this.listener = listener;
    }

    public void uploadToken(String token) {
        logger.info("uploadToken:" + token);

        cancelProcess();

        // A null user token is sent as an empty string, making this an anonymous registration.
        uploadToken(token, null, new Action1<Integer>() {

            @Override
            public void run(Integer item) {
                PushTokenBinder.this.notifyUploadTokenSuccess();
            }

        });
    }

    public void bindUserAndTokend(long userId, String token) {
        logger.info("bindUserAndTokend:" + userId + "," + token);

        cancelProcess();

        // The current login token from UserStatusManager ties the device token to the logged-in
        // user.
        uploadToken(token, UserStatusManager.getToken(), new Action1<Integer>() {

            @Override
            public void run(Integer item) {
                PushTokenBinder.this.notifyBindTokenSuccess();
            }

        });
    }

    public void unbindToken(String token) {
        logger.info("unbindToken:" + token);

        cancelProcess();

        // The 100 ms delay means the listener runs later from EDJApp.handler, not inside this
        // call.
        EDJApp.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                PushTokenBinder.this.notifyUnbindTokenSuccess();
            }
        }, 100);
    }

    public void cancelProcess() {
        logger.info("cancelProcess");
    }

    private void notifyUploadTokenSuccess() {
        logger.info("notifyUploadTokenSuccess");
        // Without a listener the success is only logged.
        if (getListener() != null) {
            getListener().onTokenBinderUploadTokenSuccess();
        }
    }

    private void notifyBindTokenSuccess() {
        logger.info("notifyBindTokenSuccess");
        if (getListener() != null) {
            getListener().onTokenBinderBindTokenSuccess();
        }
    }

    private void notifyUnbindTokenSuccess() {
        logger.info("notifyUnbindTokenSuccess");
        if (getListener() != null) {
            getListener().onTokenBinderUnbindSuccess();
        }
    }

    /**
     * 设备注册
     */
    private void uploadToken(String deviceToken, String userToken, final Action1<Integer> callback) {
        // Hashtable rejects null values, so the optional user token and UDID are replaced with
        // empty strings.
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.push.register");
        params.put("client_id", deviceToken);
        params.put("token", userToken == null ? "" : userToken);
        params.put("type", "1");
        params.put("udid", AppInfo.UDID == null ? "" : AppInfo.UDID);

        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                // A null result, a body that fails to parse (code stays -1) or any non-zero code
                // ends here without a callback.
                if (result != null) {
                    int code = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        code = jsonObject.optInt("code");
                        jsonObject.optString("message");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (code == 0) {
                        callback.run(0);
                    }
                }
            }
        });

    }
}
