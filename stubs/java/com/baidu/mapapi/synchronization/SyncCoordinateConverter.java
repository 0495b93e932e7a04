// Stand-in for Baidu Map synchronization SDK: the coordinate types of positions given to it.
package com.baidu.mapapi.synchronization;

public class SyncCoordinateConverter {
    public enum CoordType {
        BD09LL, COMMON
    }
}
