// Stand-in for Tencent IM SDK: in-memory IM service: login status, user profiles, and the message, friendship and offline-push managers; callbacks come on the main thread.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    private String loginUser;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return V2TIMMessageManager.INSTANCE;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return V2TIMFriendshipManager.INSTANCE;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return V2TIMOfflinePushManager.INSTANCE;
    }

    static void post(Runnable r) {
        HANDLER.post(r);
    }

    static void fail(final V2TIMCallback cb, final int code, final String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static void ok(final V2TIMCallback cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static <T> void value(final V2TIMValueCallback<T> cb, final T value) {
        if (cb != null) post(() -> cb.onSuccess(value));
    }

    static <T> void fail(final V2TIMValueCallback<T> cb, final int code, final String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    public synchronized void login(String userID, String userSig, V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            fail(callback, ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        // Any non-empty userSig is accepted, unlike the SDK, which has the IM server check the
        // signature.
        loginUser = userID;
        user(userID);
        ok(callback);
    }

    public synchronized void logout(V2TIMCallback callback) {
        loginUser = null;
        ok(callback);
    }

    public synchronized int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    synchronized V2TIMUserFullInfo user(String userID) {
        V2TIMUserFullInfo u = users.get(userID);
        if (u == null) {
            u = new V2TIMUserFullInfo();
            u.userID = userID;
            users.put(userID, u);
        }
        return u;
    }

    public synchronized void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (loginUser == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMUserFullInfo> out = new ArrayList<>();
        for (String id : userIDList) if (!TextUtils.isEmpty(id)) out.add(user(id).copy());
        value(callback, out);
    }

    public synchronized void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMUserFullInfo self = user(loginUser);
        if (info.nickName != null) self.nickName = info.nickName;
        if (info.faceUrl != null) self.faceUrl = info.faceUrl;
        ok(callback);
    }
}
