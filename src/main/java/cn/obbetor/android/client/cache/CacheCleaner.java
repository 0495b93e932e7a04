/*
 * Clears the app cache through AppUtil, printing and swallowing any exception so callers never see
 * it.
 */
package cn.obbetor.android.client.cache;

import android.content.Context;

import cn.obbetor.android.client.util.AppUtil;

public class CacheCleaner {

    public static void clearCache(Context ctx) {

        try {
            AppUtil.clearCache(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
