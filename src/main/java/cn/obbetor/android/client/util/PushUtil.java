/*
 * Decides the push channel by searching the lowercased maker and brand for known names. Each check
 * runs the search again, and the generic channel is chosen only when all four vendor checks fail.
 */
package cn.obbetor.android.client.util;

import android.os.Build;

import java.util.Locale;

/** Which vendor push service this phone uses, told by its maker. */
public class PushUtil {

    private static boolean isBrand(String... brands) {
        // Locale.US keeps lowercasing the same on every device locale. Both fields are joined, so
        // a match in either one counts.
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.US);
        for (String b : brands) {
            // This is a substring match, so a maker of "HUAWEI" or a brand of "Honor" both match.
            if (maker.contains(b)) return true;
        }
        return false;
    }

    public static boolean isHuaweiPush() {
        return isBrand("huawei", "honor");
    }

    public static boolean isXiaomiPush() {
        return isBrand("xiaomi", "redmi");
    }

    public static boolean isOppoPush() {
        return isBrand("oppo", "realme", "oneplus");
    }

    public static boolean isVivoPush() {
        return isBrand("vivo");
    }

    /** No vendor channel: the general push service. */
    public static boolean isGenericPush() {
        return !isHuaweiPush() && !isXiaomiPush() && !isOppoPush() && !isVivoPush();
    }
}
