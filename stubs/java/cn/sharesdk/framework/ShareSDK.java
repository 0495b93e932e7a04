// Stand-in for ShareSDK (Mob): gives out platforms whose shares fail as with no WeChat client installed.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static boolean started;

    public static void initSDK(Context context) {
        started = true;
    }

    public static void initSDK(Context context, String appKey) {
        started = true;
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }

    public static void stopSDK(Context context) {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }
}
