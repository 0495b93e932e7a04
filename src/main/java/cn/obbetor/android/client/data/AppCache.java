/*
 * Process-wide static holder: getters and setters over static fields with no persistence, so every
 * value returns to its initial state when the process restarts. Nothing is instantiated; all
 * callers share the same fields.
 */
package cn.obbetor.android.client.data;

import java.util.HashMap;
import java.util.Map;

import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.CommonConfig;
import cn.obbetor.android.client.beans.EstimateCost;

/** The older screens' in-memory cache: the last loaded common config, the picked start address, estimates by order. */
public class AppCache {

    /**
     * Public and mutable: callers put and read EstimateCost entries directly, keyed by a string.
     */
    public static final Map<String, EstimateCost> estimateCache = new HashMap<String, EstimateCost>();

    /**
     * Null until setConfig is first called, and startAddress likewise until setStartAddress, so
     * readers must handle null.
     */
    private static CommonConfig config;
    private static Address startAddress;
    /**
     * Starts true, unlike refreshNeeded, which starts false.
     */
    private static boolean autoLocate = true;
    private static boolean refreshNeeded;

    public static CommonConfig getConfig() {
        return config;
    }

    public static void setConfig(CommonConfig commonConfig) {
        config = commonConfig;
    }

    public static Address getStartAddress() {
        return startAddress;
    }

    public static void setStartAddress(Address address) {
        startAddress = address;
    }

    public static boolean isAutoLocate() {
        return autoLocate;
    }

    public static void setAutoLocate(boolean auto) {
        autoLocate = auto;
    }

    public static boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public static void setRefreshNeeded(boolean needed) {
        refreshNeeded = needed;
    }
}
