// Stand-in for Baidu Map SDK: the SDK version string.
package com.baidu.mapapi;

public class VersionInfo {
    public static final String VERSION_INFO = "7.6.4";

    public static String getApiVersion() {
        return VERSION_INFO;
    }
}
