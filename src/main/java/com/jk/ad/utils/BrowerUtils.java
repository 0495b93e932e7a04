/*
 * Starts a VIEW intent for an ad link; a null context or an empty URL does nothing.
 */
package com.jk.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens an ad's link in the browser. */
public class BrowerUtils {

    public static void startLinkUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when the context is not an Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("JK-SDK", "打开链接失败：" + url);
        }
    }
}
