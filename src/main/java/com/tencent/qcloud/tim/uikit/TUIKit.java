package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.ArrayList;
import java.util.List;

// Entry point of the chat kit: application context, configs, login and the app's IM event listeners.
public class TUIKit {
    private static Context appContext;
    private static int sdkAppId;
    private static final List<IMEventListener> listeners = new ArrayList<>();

    public static void init(Context context, int appId, TUIKitConfigs configs) {
        appContext = context.getApplicationContext();
        sdkAppId = appId;
        TUIKitConfigs.setConfigs(configs);
    }

    // Only the local parts (context, draft database) are used before the IM SDK is set up.
    public static void initLocal(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getSdkAppId() {
        return sdkAppId;
    }

    public static void login(String userId, String userSig, final IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ConversationManagerKit.getInstance().loadConversation(null);
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError("TUIKit", code, desc);
            }
        });
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeIMEventListener(IMEventListener listener) {
        listeners.remove(listener);
    }

    // A message has arrived: the conversation list and the app's listeners learn of it.
    public static void onNewMessage(V2TIMMessage msg) {
        ConversationManagerKit.getInstance().onNewMessage(msg);
        for (IMEventListener l : new ArrayList<>(listeners)) {
            l.onNewMessage(msg);
        }
    }
}
