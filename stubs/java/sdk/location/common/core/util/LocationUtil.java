// Stand-in for the orphaned location SDK util: only its class name is used, to name its log file.
package sdk.location.common.core.util;

public final class LocationUtil {
    private LocationUtil() {
    }
}
