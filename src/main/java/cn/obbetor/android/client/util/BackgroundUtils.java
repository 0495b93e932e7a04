package cn.obbetor.android.client.util;

import cn.obbetor.android.client.EDJApp;

/** Whether the app is in the foreground, kept up to date as screens start and stop. */
public class BackgroundUtils {

    private static final BackgroundUtils INSTANCE = new BackgroundUtils();
    private boolean foreground;

    public static BackgroundUtils getInstance() {
        return INSTANCE;
    }

    /** A screen started: the app is (or is not) in front. */
    public void dealAppRunState(String from, boolean isForeground) {
        foreground = isForeground;
    }

    /** A screen stopped: the app is in front only if the system still says so. */
    public void dealAppRunState() {
        foreground = AppUtil.isAppForeground(EDJApp.getInstance());
    }

    public boolean isAppOnForeground() {
        return foreground;
    }
}
