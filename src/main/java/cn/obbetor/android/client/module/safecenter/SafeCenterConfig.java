package cn.obbetor.android.client.module.safecenter;

/** Where the safety center is opened from, and its shared state. */
public class SafeCenterConfig {
    public static final int SOURCE_HOME = 1;
    public static final int SOURCE_ORDER = 2;
    public static final int SCENE_SPECIAL_ORDER = 3;
    public static final int FROM_ORDER_FLOW = 4;
    /** True while the safety center screen is in front. */
    public static boolean isActive;
    /** True while a safety popup is shown. */
    public static boolean popupShowing;
}
