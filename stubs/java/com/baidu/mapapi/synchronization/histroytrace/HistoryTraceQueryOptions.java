// Stand-in for Baidu Map synchronization SDK: which order's trace to query.
package com.baidu.mapapi.synchronization.histroytrace;

/**
 * Chained setters; only orderId is read, for the no-data message.
 */
public class HistoryTraceQueryOptions {
    String orderId, userId;
    int roleType, queryOrderState, currentOrderState;

    public HistoryTraceQueryOptions setOrderId(String v) { orderId = v; return this; }
    public HistoryTraceQueryOptions setUserId(String v) { userId = v; return this; }
    public HistoryTraceQueryOptions setRoleType(int v) { roleType = v; return this; }
    public HistoryTraceQueryOptions setQueryOrderState(int v) { queryOrderState = v; return this; }
    public HistoryTraceQueryOptions setCurrentOrderState(int v) { currentOrderState = v; return this; }
    public String getOrderId() { return orderId; }
    public String getUserId() { return userId; }
}
