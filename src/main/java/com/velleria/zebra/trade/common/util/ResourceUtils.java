/*
 * Reads a drawable or colour by resource id from the context's Resources; an unknown id throws
 * Resources.NotFoundException.
 */
package com.velleria.zebra.trade.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }
}
