/*
 * Reports whether Build.MODEL exactly equals one fixed model name.
 */
package cn.obbetor.android.client.util;

import android.os.Build;

public class DeviceChecker {

    public static boolean isMi9Device() {
        if (Build.MODEL.equals("MI 9")) {
            return true;
        }
        return false;
    }

}
