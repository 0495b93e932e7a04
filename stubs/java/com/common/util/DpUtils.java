// Stand-in for the orphaned display util library: dp to pixel conversion.
package com.common.util;

import android.content.Context;

public final class DpUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
