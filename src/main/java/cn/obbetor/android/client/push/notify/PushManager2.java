/*
 * Keeps the device push token and its server binding in step with the login state. The token and a
 * binding state are stored in the "push_manager_cache" preferences, the state as its enum ordinal.
 * The constructor loads both, then syncTokenBinding chooses bind, unbind or upload on
 * PushTokenManager. The success callbacks move the state forward and persist it. updateToken feeds
 * in new tokens, and refreshToken and the logout event rebind or unbind; deviceToken is a separate
 * in-memory string that none of this logic reads.
 */
package cn.obbetor.android.client.push.notify;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.account.event.LogoutEvent;

public class PushManager2 {


    private static final String CACHE_NAME = "push_manager_cache";
    private static final String TOKEN_KEY = "push_token_cached_key";
    private static final String TOKEN_STATE_KEY = "push_token_state_cached_key";
    private Logger logger = Logger.create(PushManager2.class.getSimpleName());
    private PushTokenManager tokenBinder;
    private Context context;

    /**
     * Null until a token is read from the cache or passed to updateToken; every binding call below
     * is skipped while it is null.
     */
    private String cachedToken = null;
    private String deviceToken = "";


    /**
     * The ordinal is what gets persisted, so reordering or inserting constants would change the
     * meaning of values already stored on devices.
     */
    private enum PushTokenState {
        PushTokenStateWaitingUpload,    //等待上传
        PushTokenStateUploaded,         //token已上传
        PushTokenStateUnBinded,         //解绑成功
        PushTokenStateBinded            //绑定成功

    }

    private PushTokenState tokenState = PushTokenState.PushTokenStateWaitingUpload;

    public PushManager2(Context context) {
        // Order matters: the cache is loaded first so the first sync sees the stored token and
        // state, and the callback is installed before that sync so its result reaches
        // setTokenState.
        this.context = context;
        loadCachedToken();
        initTokenBinder();

        syncTokenBinding();
    }

    private void loadCachedToken() {
        SharedPreferences sp = this.context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        cachedToken = sp.getString(TOKEN_KEY, null);
        // Reads back the ordinal written by saveTokenState and defaults to WaitingUpload when
        // nothing is stored yet.
        tokenState = PushTokenState.values()[sp.getInt(TOKEN_STATE_KEY, PushTokenState.PushTokenStateWaitingUpload.ordinal())];

        logger.debug("cached device token:" + cachedToken, new Object[0]);
        logger.debug("cached device token state:" + tokenState.name(), new Object[0]);
    }

    private void registerEventBus() {
        AppGlobals.adEventBus.register(this);
    }

    private void initTokenBinder() {
        getTokenBinder().setCallback(new PushManagerTokenCallback());
        registerEventBus();
    }

    private void syncTokenBinding() {
        // Logged in with a token but not Binded, including Uploaded or UnBinded, leads to a bind.
        // Logged out while Binded leads to an unbind. Logged out while WaitingUpload leads to an
        // upload. Logged out in Uploaded or UnBinded, or with no token, does nothing.
        if (cachedToken != null && UserSession.isLoggedIn() && tokenState != PushTokenState.PushTokenStateBinded) {
            //有token，已登录，未绑定，执行绑定操作
            getTokenBinder().bindUserAndToken(0, cachedToken);
            logger.debug("bindUserAndTokend, 用户已登录", new Object[0]);
        } else if (cachedToken != null && !UserSession.isLoggedIn() && tokenState == PushTokenState.PushTokenStateBinded) {
            getTokenBinder().unbindToken(cachedToken);
            logger.debug("unbindToken", new Object[0]);
        } else if (cachedToken != null && !UserSession.isLoggedIn() && tokenState == PushTokenState.PushTokenStateWaitingUpload) {
            getTokenBinder().uploadToken(cachedToken);
            logger.debug("uploadToken, 用户未登录", new Object[0]);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceToken() {

        return deviceToken;
    }

    public PushTokenManager getTokenBinder() {
        // Created lazily on first use; the constructor triggers it through initTokenBinder.
        if (tokenBinder == null) {
            tokenBinder = new PushTokenManager();
        }
        return tokenBinder;
    }

    public void refreshToken() {
        // Unlike syncTokenBinding it ignores the stored state: it binds whenever a user is logged
        // in and unbinds whenever none is. It reads the tokenBinder field directly, which the
        // constructor has already filled.
        if (UserSession.isLoggedIn()) {
            if (getCachedToken() != null) {
                tokenBinder.bindUserAndToken(0, getCachedToken());
            }
        } else {
            if (getCachedToken() != null) {
                tokenBinder.unbindToken(getCachedToken());
            }
        }
    }

    private void saveToken(String token) {
        //保存本地缓存
        SharedPreferences sp = this.context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TOKEN_KEY, token);
        // commit writes synchronously on the calling thread; passing null to putString removes the
        // key instead.
        editor.commit();
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    private void setTokenState(PushTokenState tokenState) {
        // Persists only on a real change, so repeated success callbacks do not rewrite the
        // preferences.
        if (this.tokenState == tokenState) {
            return;
        }
        this.tokenState = tokenState;
        saveTokenState(tokenState);
    }


    public String getCachedToken() {
        return cachedToken;
    }

    public void updateToken(String newToken) {
        // Both null does nothing. The same token ignoring case, for example cached "abc" and new
        // "ABC", keeps the current state and resyncs. Anything else, a new, changed or now-null
        // token, is stored, reset to WaitingUpload and synced; a null token clears the cache, so
        // the sync then does nothing.
        if (cachedToken == null && newToken == null) {
            return;
        } else if (cachedToken != null && newToken != null && cachedToken.equalsIgnoreCase(newToken)) {
            //token没有改变，再次执行绑定
            syncTokenBinding();
        } else {
            this.cachedToken = newToken;
            tokenState = PushTokenState.PushTokenStateWaitingUpload;
            saveToken(newToken);
            saveTokenState(tokenState);
            syncTokenBinding();
        }
    }

    private void saveTokenState(PushTokenState state) {
        //保存本地缓存
        SharedPreferences sp = this.context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(TOKEN_STATE_KEY, state.ordinal());
        editor.commit();
    }

    private class PushManagerTokenCallback implements PushTokenManager.TokenCallback {
        /**
         * Each success callback moves the state to its result, which decides the next branch
         * syncTokenBinding takes.
         */
        @Override
        public void onBind() {
            logger.debug("onTokenBinderBindTokenSuccess", new Object[0]);
            setTokenState(PushTokenState.PushTokenStateBinded);
        }

        @Override
        public void onUnbind() {
            logger.debug("onTokenBinderUnbindSuccess", new Object[0]);
            setTokenState(PushTokenState.PushTokenStateUnBinded);

        }

        @Override
        public void onUpload() {
            logger.debug("onTokenBinderUploadTokenSuccess", new Object[0]);
            setTokenState(PushTokenState.PushTokenStateUploaded);
        }
    }

    /// 处理事件
    @Event(runOn = ThreadType.MAIN)
    public void onLoginEvent(LogoutEvent logoutEvent) {
        // Runs on the main thread for a LogoutEvent from adEventBus; once UserSession reports no
        // login, refreshToken unbinds the cached token.
        refreshToken();
    }
}
