// Stand-in for ShareSDK (Mob): a share platform; every share reports WechatClientNotExistException to the listener.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int ACTION_SHARE = 9;
    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores params and always reports WechatClientNotExistException; ShareSDK sends
     * the share through the platform's own client.
     */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new WechatClientNotExistException());
        }
    }

    public static class ShareParams {
        public String title;
        public String text;
        public int shareType;
    }
}
