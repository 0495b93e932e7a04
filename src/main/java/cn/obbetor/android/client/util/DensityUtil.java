/*
 * Pixel conversions that round to the nearest whole pixel by adding 0.5 before the int cast.
 */
package cn.obbetor.android.client.util;

import android.content.Context;

/** Converts between dp, sp and pixels with the context's display metrics. */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Density 2.0 and 10.3 dp gives 20.6 + 0.5 = 21.1, cut to 21 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also carries the user's font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
