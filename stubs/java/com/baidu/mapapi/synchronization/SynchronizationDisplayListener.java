// Stand-in for Baidu Map synchronization SDK: receives driver, route and status updates.
package com.baidu.mapapi.synchronization;

import com.baidu.mapapi.model.LatLng;

public interface SynchronizationDisplayListener {
    void onDriverPositionUpdated(LatLng driverPosition, long duration);

    void onRoutePlanInfoFreshFinished(float remainingMinutes, long remainingDistance);

    void onSynchronizationProcessResult(int statusCode, String message);
}
