package com.jk.ad.utils;

/** Drops a second tap that follows the first within half a second. */
public class ClickFilter {
    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) return true;
        lastClickTime = now;
        return false;
    }
}
