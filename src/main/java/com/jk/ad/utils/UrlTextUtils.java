/*
 * Replaces each macro in the trimmed URL with a live value. The timestamp is read on every call,
 * so two calls on the same URL give different results.
 */
package com.jk.ad.utils;

import android.os.Build;
import android.text.TextUtils;

import com.jk.ad.manage.AdManage;

import sdk.PixelFire;

/** Fills the macros of a monitoring or landing URL (timestamp, device MAC, OS, model). */
public class UrlTextUtils {

    public static String convert(String url) {
        // Null or empty input comes back unchanged and untrimmed.
        if (TextUtils.isEmpty(url)) return url;
        String result = url.trim()
                .replace("__TS__", String.valueOf(System.currentTimeMillis()))
                .replace("__OS__", "0")
                .replace("__MODEL__", Build.MODEL == null ? "" : Build.MODEL.replace(" ", ""));
        // The MAC is looked up only when the macro is present and the manager has a context;
        // otherwise __MAC__ stays in the URL as it is.
        if (result.contains("__MAC__") && AdManage.getInstance().getContext() != null) {
            result = result.replace("__MAC__", PixelFire.getInstance(AdManage.getInstance().getContext()).getMac());
        }
        return result;
    }
}
