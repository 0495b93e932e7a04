// Stand-in for Baidu Map synchronization SDK: the order, its people and its start, end and driver positions.
package com.baidu.mapapi.synchronization;

import com.baidu.mapapi.model.LatLng;

/**
 * Holds an order's ids, place names and positions through chained setters; roleType and coordType
 * are stored without getters, so nothing here reads them.
 */
public class RoleOptions {
    private String orderId, userId, driverId, startPositionName, endPositionName;
    private int roleType;
    private SynchronizationConstants.OrderType orderType;
    private SyncCoordinateConverter.CoordType coordType;
    private LatLng startPosition, endPosition, driverPosition;

    public RoleOptions setOrderId(String v) { orderId = v; return this; }
    public String getOrderId() { return orderId; }
    public RoleOptions setUserId(String v) { userId = v; return this; }
    public String getUserId() { return userId; }
    public RoleOptions setDriverId(String v) { driverId = v; return this; }
    public String getDriverId() { return driverId; }
    public RoleOptions setRoleType(int v) { roleType = v; return this; }
    public RoleOptions setOrderType(SynchronizationConstants.OrderType v) { orderType = v; return this; }
    public SynchronizationConstants.OrderType getOrderType() { return orderType; }
    public RoleOptions setCoordType(SyncCoordinateConverter.CoordType v) { coordType = v; return this; }
    public RoleOptions setStartPosition(LatLng v) { startPosition = v; return this; }
    public LatLng getStartPosition() { return startPosition; }
    public RoleOptions setStartPositionName(String v) { startPositionName = v; return this; }
    public String getStartPositionName() { return startPositionName; }
    public RoleOptions setEndPosition(LatLng v) { endPosition = v; return this; }
    public LatLng getEndPosition() { return endPosition; }
    public RoleOptions setEndPositionName(String v) { endPositionName = v; return this; }
    public String getEndPositionName() { return endPositionName; }
    public RoleOptions setDriverPosition(LatLng v) { driverPosition = v; return this; }
    public LatLng getDriverPosition() { return driverPosition; }
}
