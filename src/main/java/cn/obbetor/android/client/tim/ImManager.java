/*
 * Connects the app to the Tencent IM SDK: one-time TUIKit setup, login with a user signature,
 * logout, vendor push token upload and handling of SDK events. Login loops through the server. An
 * empty signature makes genSignature fetch one, and the fetched signature comes back into
 * initAndLogin or login. When the SDK rejects a signature, doLogin clears it and starts over.
 * initAndLogin first checks ChatPermissionConfig and stops when IM is off, while login skips that
 * check. The static initialized flag limits TUIKit.init to one call, and the token-reported flag
 * limits the push token to one upload per process.
 */
package cn.obbetor.android.client.tim;

import cn.obbetor.android.client.im.ChatActivity;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.ImApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.config2.model.ChatPermissionConfig;
import cn.obbetor.android.client.module.account.model.SigInfo;
import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.module.launcher.SplashActivity;
import cn.obbetor.android.client.module.order.ui.driver.ChatPushNotificationView;
import cn.obbetor.android.client.ui.dialog.DialogPriority;
import cn.obbetor.android.client.ui.dialog.DialogQueue;
import cn.obbetor.android.client.util.AppStateMonitor;
import cn.obbetor.android.client.util.ListenerUtil.DeferredRunnable;
import cn.obbetor.android.client.util.ThreadUtils;
import cn.obbetor.android.client.common.log.Logger;

import com.android.volley.VolleyError;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.List;

public class ImManager implements ParamKeys {
    // 腾讯云 IM 的 SDKAppID，需替换为实际值
    private static final int IM_SDK_APP_ID = 0;

    // 厂商token是否已上报，避免重复上报
    private static boolean tokenReported = false;
    /**
     * Set after the first TUIKit.init, by either initAndLogin or login, so later calls go straight
     * to the login step.
     */
    private static boolean imInitialized = false;
    private static ImManager instance = null;

    /**
     * The last chat push banner opened by onNewMessage, kept so that a newer message updates the
     * open banner instead of opening another.
     */
    private ChatPushNotificationView pendingPopup;

    public static ImManager getInstance() {
        if (instance == null) {
            instance = new ImManager();
        }
        return instance;
    }

    /**
     * Static and free of per-instance state, so it reaches the manager only through getInstance().
     */
    private static IMEventListener eventListener = new IMEventListener() {

        @Override
        public void onForceOffline() {
            TUIKitLog.e("IM账号被T");
            // Logs out locally. If an app user is still signed in, it then calls initAndLogin with
            // an empty signature, so a fresh signature is fetched from the server.
            ImManager.getInstance().logout2();
            if (UserSession.getUserInfo() != null) {
                ImManager.getInstance().initAndLogin("", null);
            }
        }

        @Override
        public void onRefreshConversation(List<V2TIMConversation> v2TIMConversationList) {
            super.onRefreshConversation(v2TIMConversationList);
        }

        @Override
        public void onNewMessage(V2TIMMessage msg) {
            super.onNewMessage(msg);
            // A banner is shown only while the app is in front, no push-or-packet dialog is
            // queued, and the top screen is not the chat, splash or loading screen. With the app
            // in the background, the message goes to OfflineMessageCache. If the app is in front
            // but one of the other checks blocks it, the message is dropped.
            if (AppStateMonitor.getInstance().isAppOnTop()
                    && !DialogQueue.getInstance().contains(DialogPriority.PUSH_AND_PACKET)
                    && !(EDJApp.getInstance().getTopActivity() instanceof ChatActivity)
                    && !(EDJApp.getInstance().getTopActivity() instanceof SplashActivity)
                    && !(EDJApp.getInstance().getTopActivity() instanceof LoadingActivity)) {
                // Whether a banner is already open is checked only when the 200 ms delay has
                // passed, not when the message arrives.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImManager.getInstance().getPendingPopup() != null
                                && ImManager.getInstance().getPendingPopup().isShowing()) {
                            Logger.d("TUIKit", " >>> imNotify存在，直接更新");
                            MessageInfo msgInfo = MessageInfoUtil.createMessageInfo(msg);
                            ImManager.getInstance().getPendingPopup().setData(msgInfo);
                        } else {
                            Logger.d("TUIKit", " >>> imNotify不存在，直接弹窗");

                            MessageInfo msgInfo = MessageInfoUtil.createMessageInfo(msg);
                            // 非 1 分钟内的消息，不展示在 push 中
                            long diff = System.currentTimeMillis() - msgInfo.getMsgTime() * 1000;
                            if (diff > 60 * 1000) {
                                return;
                            }

                            ChatPushNotificationView view = new ChatPushNotificationView(EDJApp.getInstance().getTopActivity());
                            view.setData(MessageInfoUtil.createMessageInfo(msg)).show();
                            ImManager.getInstance().setPendingPopup(view);
                        }
                    }
                }, 200);
            } else if (!AppStateMonitor.getInstance().isAppOnTop()) {
                OfflineMessageCache.getInstance().add(msg);
            }
        }

        @Override
        public void onUserSigExpired() {
            TUIKitLog.e("IM账号登陆过期");
            // 退出登录后重新获取sig并登录
            ImManager.getInstance().logout2();
            ImManager.getInstance().initAndLogin("", null);
        }
    };

    /**
     * Uploads the vendor push token at most once per process. An empty device token returns before
     * the flag is set, so a later call made after the token arrives still uploads. The flag is set
     * right after the upload call, whatever that upload's outcome.
     */
    private void reportToken() {
        if (tokenReported) {
            return;
        }

        if (TextUtils.isEmpty(EDJApp.getInstance().getLocalStore().getDeviceToken())) {
            return;
        }
        Logger.d("TUIKit", " >>> 上报厂商token" + EDJApp.getInstance().getLocalStore().getDeviceToken());

        // 设置token
        OfflinePushTokenManager.getInstance().setToken(
                EDJApp.getInstance().getLocalStore().getDeviceToken());
        // 上传厂商离线推送token
        OfflinePushTokenManager.getInstance().uploadOfflinePushToken();

        tokenReported = true;
    }


    /**
     * Gives the IM profile a nickname when it has none. It fetches the current user's own profile
     * and, if the nickname is empty, writes the car type, or 未知车型 when the car type is empty. An
     * existing nickname is left unchanged, and failures are only logged.
     */
    public static void syncSelfInfo() {
        if (UserSession.getUserInfo() == null || TextUtils.isEmpty(UserSession.getUserInfo().userId)) {
            return;
        }

        List<String> ids = new ArrayList<>();
        ids.add(UserSession.getUserInfo().userId);
        V2TIMManager.getInstance().getUsersInfo(ids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                    return;
                }
                Logger.d("TUIKit", " >>> 获取tim用户信息成功:" + v2TIMUserFullInfos.get(0).getNickName());

                if (TextUtils.isEmpty(v2TIMUserFullInfos.get(0).getNickName())) {
                    String finalType = TextUtils.isEmpty(UserSession.getUserInfo().carType) ? "未知车型" : UserSession.getUserInfo().carType;
                    v2TIMUserFullInfos.get(0).setNickname(finalType);
                    V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfos.get(0), new V2TIMCallback() {
                        @Override
                        public void onError(int i, String s) {
                            Logger.d("TUIKit", " >>> 修改tim用户昵称失败，code:" + i + " msg:" + s);
                        }

                        @Override
                        public void onSuccess() {
                            Logger.d("TUIKit", " >>> 修改tim用户昵称成功:" + UserSession.getUserInfo().carType);
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
                Logger.d("TUIKit", " >>> 获取tim用户信息失败，code:" + i + " msg:" + s);
            }
        });
    }


    public ChatPushNotificationView getPendingPopup() {
        return pendingPopup;
    }


    /**
     * Clears the stored signature on every call, so the next login has to fetch a new one. The SDK
     * logout runs only when the SDK reports a logged-in state, and when it succeeds the unread
     * manager is told to log out.
     */
    public void logout2() {
        ImUserInfo.getInstance().setToken("");
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {
            V2TIMManager.getInstance().logout(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    Logger.d("TUIKit", " >>> tim退出登陆成功");
                    if (EDJApp.getInstance().getUnreadManager() != null) {
                        EDJApp.getInstance().getUnreadManager().logout();
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    Logger.d("TUIKit", " >>> tim退出登陆失败，code:" + code + " msg:" + desc);
                }
            });
        }
    }


    public IMEventListener getEventListener() {
        return eventListener;
    }

    /**
     * If ChatPermissionConfig is missing or IM is disabled, reports a login failure with 0 to the
     * unread manager and does nothing else. Otherwise it initializes TUIKit once. With a
     * signature, it runs the callback at once if already logged in, or else calls doLogin. With an
     * empty signature, it fetches one through SigLoginCallback, which calls back into this method.
     */
    public synchronized void initAndLogin(String sig, DeferredRunnable callback) {
        ConfigManager.getInstance().load(ChatPermissionConfig.class,
                (ChatPermissionConfig config, ConfigManager.LoadResult result) -> {
                    Logger.d("TUIKit", " >>> im config:" + config);
                    if (config == null || !config.isEnabled()) {
                        // IM 关闭
                        if (EDJApp.getInstance().getUnreadManager() != null) {
                            EDJApp.getInstance().getUnreadManager().notifyLoginFailed(0);
                        }
                        return;
                    }

                    if (!imInitialized) {
                        TUIKit.init(EDJApp.getInstance(), IM_SDK_APP_ID, new TUIKitConfigFactory().build());


                        if (UserSession.getUserInfo() != null) {
                            Logger.i("IM_CHAT", "car_info:" + UserSession.getUserInfo().carType);
                            // The nickname comes from the car type only when user info is present
                            // at the time of the first init.
                            TUIKitConfigs.getConfigs().getGeneralConfig().setUserNickname(UserSession.getUserInfo().carType);
                        }

                        imInitialized = true;

                    }

                    if (!TextUtils.isEmpty(sig)) {
                        Logger.d("TUIKit", " >>> tim登陆状态：" + V2TIMManager.getInstance().getLoginStatus());
                        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {

                            if (callback != null) {
                                callback.run();
                            }

                            getInstance().reportToken();
                        } else {
                            // Passing true makes a rejected signature restart through
                            // initAndLogin, so the config check runs again.
                            doLogin(sig, callback, true);
                        }
                    } else {
                        ImApi.genSignature(UserSession.getToken(), new SigLoginCallback(this, callback));
                    }
                });

    }

    public void setPendingPopup(ChatPushNotificationView pendingPopup) {
        this.pendingPopup = pendingPopup;
    }


    /**
     * Same flow as initAndLogin but without the ChatPermissionConfig check. Both a fetched
     * signature and a rejected one come back here, not to initAndLogin, and a null SigInfo ends
     * the flow without running the callback.
     */
    public synchronized void login(String sig, DeferredRunnable callback) {
        if (!imInitialized) {
            TUIKit.init(EDJApp.getInstance(), IM_SDK_APP_ID, new TUIKitConfigFactory().build());

            if (UserSession.getUserInfo() != null) {
                Logger.i("IM_CHAT", "car_info:" + UserSession.getUserInfo().carType);
                TUIKitConfigs.getConfigs().getGeneralConfig().setUserNickname(UserSession.getUserInfo().carType);
            }

            imInitialized = true;

        }

        if (!TextUtils.isEmpty(sig)) {
            Logger.d("TUIKit", " >>> tim登陆状态：" + V2TIMManager.getInstance().getLoginStatus());
            if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {

                if (callback != null) {
                    callback.run();
                }

                getInstance().reportToken();
            } else {
                doLogin(sig, callback, false);
            }
        } else {
            ImApi.genSignature(UserSession.getToken(), new ResponseListener<SigInfo>() {
                @Override
                public void onSuccess(RequestHandle requestHandle, SigInfo response) {
                    if (response != null) {
                        login(response.getSig(), callback);
                    }
                }

                @Override
                public void onError(RequestHandle requestHandle, VolleyError error) {
                    Logger.d("TUIKit", " >>> sig获取失败：" + error);
                    // A failed fetch clears the stored signature and does not retry, so the
                    // callback never runs.
                    ImUserInfo.getInstance().setToken("");
                }
            });
        }
    }

    /**
     * Logs into TUIKit with the current user id. Without user info or a user id it returns quietly
     * and the callback never runs. retryWithInit chooses which entry point a rejected signature
     * restarts from.
     */
    private void doLogin(String userSig, DeferredRunnable callback, boolean retryWithInit) {
        if (UserSession.getUserInfo() == null || TextUtils.isEmpty(UserSession.getUserInfo().userId)) {

            return;
        }

        TUIKit.login(UserSession.getUserInfo().userId, userSig, new IUIKitCallBack() {
            @Override
            public void onError(String module, int errCode, String errMsg) {
                // sig无效，清空后重新获取sig登录
                if (errCode == 6206 || errCode == 70013) {
                    // Only these two codes restart the flow; any other error is just logged and
                    // the user stays logged out of IM.
                    ImUserInfo.getInstance().setToken("");
                    if (retryWithInit) {
                        initAndLogin("", callback);
                    } else {
                        login("", callback);
                    }
                }
                Logger.d("TUIKit", " >>> tim登陆失败：" + errCode + ", errInfo:" + errMsg);
            }

            @Override
            public void onSuccess(Object data) {
                Logger.d("TUIKit", " >>> tim登陆成功");

                // Keeps the accepted signature in ImUserInfo; every other path in this class only
                // clears it.
                ImUserInfo.getInstance().setToken(userSig);

                if (callback != null) {
                    callback.run();
                }

                if (!TextUtils.isEmpty(EDJApp.getInstance().getLocalStore().getDeviceToken())) {
                    ImManager.getInstance().reportToken();
                }

            }
        });
    }

    /**
     * Reports a message action to the app server, sending the conversation id, message id, sender
     * user id and send time. No listener is passed, so the result is not observed. A MessageInfo
     * with no underlying TIM message is skipped.
     */
    public void forwardMessage(MessageInfo messageInfo, String conversationId) {
        if (messageInfo.getTimMessage() == null) {
            return;
        }

        ImApi.sendActionMessage(UserSession.getToken(),
                conversationId,
                messageInfo.getId(),
                messageInfo.getTimMessage().getUserID(),
                messageInfo.getMsgTime(),
                null);
    }
}
