/*
 * Registers the device push token with the server through ConfigRequests.registerPush and reports
 * each finished step to an optional TokenCallback. Binding sends the session's user token with the
 * push token, while uploading sends a null user token; both call cancelProcess first and turn a
 * server response into onBind or onUpload. Unbinding makes no server call here: it posts onUnbind
 * to the app handler after 100 ms. The callback is read when the notification fires, so whichever
 * callback is set at that moment is the one told.
 */
package cn.obbetor.android.client.push.notify;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.ConfigRequests;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 *         这个类主要用来处理Token的绑定、上传和解绑操作
 */
public class PushTokenManager {
    private Logger logger = Logger.create(PushTokenManager.class.getSimpleName());
    /**
     * Optional listener; each notify method checks it for null, so with no callback set the steps
     * only log.
     */
    private TokenCallback callback;

    private void onUnbindSuccess() {
        logger.debug("notifyUnbindTokenSuccess");
        if (getCallback() != null) {
            getCallback().onUnbind();
        }
    }

    private void onUploadSuccess() {
        logger.debug("notifyUploadTokenSuccess");
        if (getCallback() != null) {
            getCallback().onUpload();
        }
    }

    private void onBindSuccess() {
        logger.debug("notifyBindTokenSuccess");
        if (getCallback() != null) {
            getCallback().onBind();
        }
    }

    public void setCallback(TokenCallback callback) {
        this.callback = callback;
    }

    public TokenCallback getCallback() {
        return callback;
    }

    /**
     * 绑定用户和Token关系
     */
    public void bindUserAndToken(long userId, String token) {
        // userId is only logged; the request itself carries the token from UserSession.getToken(),
        // not this id.
        logger.debug("bindUserAndTokend:" + userId + "," + token);
        cancelProcess();
        registerPush(token, UserSession.getToken(), new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer) {
                onBindSuccess();
            }
        });
    }

    /**
     * 上传Token
     */
    public void uploadToken(String token) {
        logger.debug("uploadToken:" + token);
        cancelProcess();
        // A null user token sends the push token alone, with no user attached.
        registerPush(token, null, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer) {
                onUploadSuccess();
            }
        });
    }

    /**
     * 解除绑定用户和Token
     */
    public void unbindToken(String token) {
        logger.debug("unbindToken:" + token);
        cancelProcess();
        // 模拟unbind过程
        EDJApp.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUnbindSuccess();
            }
        }, 100);
    }

    /**
     * 取消注册过程
     */
    public void cancelProcess() {
        logger.debug("cancelProcess");
    }

    private void registerPush(String pushToken, String userToken, ResultCallback<Integer> resultCallback) {
        // The response body is ignored and any success reports 0; no error listener is passed, so
        // a failed request triggers neither onBind nor onUpload.
        ConfigRequests.registerPush(pushToken, userToken, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                resultCallback.onResult(0);
            }
        }, null);
    }

    interface TokenCallback {
        void onBind();

        void onUpload();

        void onUnbind();
    }
}
