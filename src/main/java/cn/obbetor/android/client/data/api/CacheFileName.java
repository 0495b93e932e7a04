package cn.obbetor.android.client.data.api;

/** The app-private file that keeps the last daytime-tip pictures answer. */
public final class CacheFileName {
    private static final String DAYTIME_TIP = "daytime_tip_pics.json";

    private CacheFileName() {
    }

    public static String getFileName() {
        return DAYTIME_TIP;
    }
}
