// Stand-in for the Sina Weibo SDK: authorization always reports cancel, as with no Weibo client or login.
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {
    private static Weibo instance;
    private final String appKey;
    private final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null || !instance.appKey.equals(appKey) || !instance.redirectUrl.equals(redirectUrl)) {
            instance = new Weibo(appKey, redirectUrl);
        }
        return instance;
    }

    public void authorize(Context context, WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
