// Stand-in for Baidu Map synchronization SDK: order types.
package com.baidu.mapapi.synchronization;

public class SynchronizationConstants {
    public enum OrderType {
        NORMAL_ORDER, CARPOOL_ORDER
    }
}
