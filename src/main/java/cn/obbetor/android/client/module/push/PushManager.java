/*
 * Keeps the device's push token and its server registration state in step with the user's login,
 * persisting both in the push_manager_cache SharedPreferences file. The constructor restores the
 * cache, wires callbacks, then reconciles once; setDeviceToken and login-token changes trigger
 * later requests. PushTokenBinder performs upload, bind or unbind, and its success callbacks
 * advance tokenState, which is saved on every change, so a failed request leaves the state as it
 * was and a later reconcile sends it again.
 */
package cn.obbetor.android.client.module.push;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.UserStatusListener;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.common.log.Logger;

public class PushManager {

    private static final String PUSH_TOKEND_CACHE_PREFERENCE_NAME = "push_manager_cache";
    private static final String PUSH_TOKEN_CACHED_KEY = "push_token_cached_key";
    private static final String PUSH_TOKEN_STATE_CACHED_KEY = "push_token_state_cached_key";

    private Logger logger = Logger.create(PushManager.class.getSimpleName());
    private Context context;
    private String deviceToken = null;
    private PushTokenState tokenState = PushTokenState.PushTokenStateWaitingUpload;
    private PushTokenBinder tokenBinder;

    /**
     * The order matters: loadCache supplies the token and state that updateTokenState reads, and
     * setupListener registers the binder callback before the first request so its success reaches
     * setTokenState.
     */
    public PushManager(Context context) {
        super();
        this.context = context;

        loadCache();

        setupListener();

        updateTokenState();
    }

    public Context getContext() {

        return this.context;
    }

    public String getDeviceToken() {

        return this.deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        // Two nulls mean nothing changed; the same token, compared ignoring case, only triggers a
        // reconcile.
        if (this.deviceToken == null && deviceToken == null) {
            return;
        }

        if (this.deviceToken != null && deviceToken != null
                && this.deviceToken.equalsIgnoreCase(deviceToken)) {
            updateTokenState();
            return;
        }

        // update
        this.deviceToken = deviceToken;
        // A new token, including null, starts over as WaitingUpload even if the previous one was
        // Binded, so it is uploaded or bound again; a null token is stored but makes
        // updateTokenState do nothing.
        this.tokenState = PushTokenState.PushTokenStateWaitingUpload;
        cacheToken(deviceToken);
        cacheTokenState(this.tokenState);
        updateTokenState();
    }

    private void setTokenState(PushTokenState tokenState) {
        // Preferences are written only on a real state change.
        if (this.tokenState != tokenState) {
            this.tokenState = tokenState;
            cacheTokenState(tokenState);
        }
    }

    public PushTokenBinder getTokenBinder() {
        // Created lazily; setupListener calls this in the constructor, so the tokenBinder field is
        // already set when UserStatusListenerImpl reads it directly.
        if (tokenBinder == null) {
            tokenBinder = new PushTokenBinder();
        }
        return tokenBinder;
    }

    /**
     * 更新token的状态 1. 没有deviceToken，什么都不做 2. 有deviceToken +
     * 已登录，如果token绑定状态为：未绑定，上传deviceToken和用户id进行绑定 3.
     * 有deviceToken + 未登录，如果token绑定状态为：已绑定，请求解除绑定 4.
     * 有deviceToken + 未登录，如果token绑定状态为：可上传状态，上传当前的deviceToken
     */
    private void updateTokenState() {
        // Logged out with Uploaded or UnBinded state sends nothing. Logged in with any state but
        // Binded binds; for example, Uploaded after an anonymous upload followed by a login leads
        // to a bind request.
        if (this.deviceToken != null && UserStatusManager.isLogin()
                && this.tokenState != PushTokenState.PushTokenStateBinded) {
            // 用户已登录，上传DeviceToken到服务前，并绑定用户
            getTokenBinder().bindUserAndTokend(0, this.deviceToken);
        } else if (this.deviceToken != null && !UserStatusManager.isLogin()
                && this.tokenState == PushTokenState.PushTokenStateBinded) {
            // 用户已登出, 并且token之前绑定已登录用户，则先解除绑定
            getTokenBinder().unbindToken(this.deviceToken);
        } else if (this.deviceToken != null && !UserStatusManager.isLogin()
                && this.tokenState == PushTokenState.PushTokenStateWaitingUpload) {
            // 当前未登录, 并且token还未上传，上传匿名token
            getTokenBinder().uploadToken(this.deviceToken);
        }
    }

    private void loadCache() {
        SharedPreferences sp = context.getSharedPreferences(PUSH_TOKEND_CACHE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        this.deviceToken = sp.getString(PUSH_TOKEN_CACHED_KEY, null);
        // An absent saved value falls back to WaitingUpload's ordinal.
        this.tokenState = PushTokenState.values()[sp.getInt(PUSH_TOKEN_STATE_CACHED_KEY,
                PushTokenState.PushTokenStateWaitingUpload.ordinal())];

        logger.info("cached device token:%s", this.deviceToken);
        logger.info("cached device token state:%s", this.tokenState.name());
    }

    private void cacheToken(String token) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_TOKEND_CACHE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PUSH_TOKEN_CACHED_KEY, token);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    private void cacheTokenState(PushTokenState state) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_TOKEND_CACHE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PUSH_TOKEN_STATE_CACHED_KEY, state.ordinal());
        editor.commit();
    }

    private void setupListener() {
        getTokenBinder().setListener(new PushBinderListenerImpl());

        UserStatusManager.addListener(new UserStatusListenerImpl());
    }

    private class UserStatusListenerImpl implements UserStatusListener {

        /**
         * Unlike updateTokenState this ignores tokenState: every login-token change rebinds when
         * logged in and unbinds when logged out, provided a device token exists.
         */
        @Override
        public void onTokenChanged(String token) {
            if (UserStatusManager.isLogin()) {
                if (PushManager.this.getDeviceToken() != null) {
                    PushManager.this.tokenBinder.bindUserAndTokend(0,
                            PushManager.this.getDeviceToken());
                }
            } else {
                if (PushManager.this.getDeviceToken() != null) {
                    PushManager.this.tokenBinder.unbindToken(PushManager.this.getDeviceToken());
                }
            }
        }

        @Override
        public void onUserInfoUpdated(UserInfo info) {
        }

        @Override
        public void onLastUnReadMessageChanged(MessageListInfo messageInfo) {
        }

    }

    private class PushBinderListenerImpl implements PushTokenBinder.PushTokenBinderListener {

        @Override
        public void onTokenBinderUploadTokenSuccess() {
            PushManager.this.logger.info("onTokenBinderUploadTokenSuccess");
            PushManager.this.setTokenState(PushTokenState.PushTokenStateUploaded);
        }

        @Override
        public void onTokenBinderBindTokenSuccess() {
            PushManager.this.logger.info("onTokenBinderBindTokenSuccess");
            PushManager.this.setTokenState(PushTokenState.PushTokenStateBinded);
        }

        @Override
        public void onTokenBinderUnbindSuccess() {
            PushManager.this.logger.info("onTokenBinderUnbindSuccess");
            PushManager.this.setTokenState(PushTokenState.PushTokenStateUnBinded);
        }
    }

    /**
     * Constants are persisted by ordinal in loadCache and cacheTokenState, so reordering them
     * would change the meaning of saved values.
     */
    private enum PushTokenState {
        PushTokenStateWaitingUpload,
        PushTokenStateUploaded,
        PushTokenStateUnBinded,
        PushTokenStateBinded,
    }
}
