/*
 * Holds one NearbyInfo supplied from outside and answers the long-distance and subsidy questions
 * from it. A missing value gives false for both.
 */
package cn.obbetor.android.client.order.cache;

import cn.obbetor.android.client.model.beans.NearbyInfo;

public class NearbyInfoStoreImpl implements NearbyInfoStore {
    private NearbyInfo nearbyInfo;

    @Override
    public boolean isLongDistance() {
        return nearbyInfo != null && nearbyInfo.isLongDistance();
    }

    @Override
    public void setNearbyInfo(NearbyInfo nearbyInfo) {
        this.nearbyInfo = nearbyInfo;
    }

    @Override
    public NearbyInfo getNearbyInfo() {
        return nearbyInfo;
    }

    @Override
    public boolean isSubsidyAvailable() {
        // A subsidy counts only when the info is valid and its calculated subsidy is above zero.
        return nearbyInfo != null && nearbyInfo.isValid() && nearbyInfo.getCalculateSubsidy() > 0;
    }
}
