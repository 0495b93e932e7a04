/*
 * Helpers for screen size in pixels and for dp-to-pixel conversion.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPxByDp(float dp) {
        DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        // Uses the system density rather than a context's and rounds to the nearest pixel; 12dp at
        // density 2.75 gives 33.0 + 0.5, which becomes 33.
        return (int) (dp * dm.density + 0.5f);
    }
}
